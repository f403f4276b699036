/*
 * Fetches the expiration data for the current session id, reduces its day counters to one
 * days-left value and decides whether an expiration alert applies. Each call posts either a show
 * or a hide account badge event and returns the same decision in an ExpirationInfo, all inside the
 * base class safeExecute.
 */
package app.expiration

import events.AccountBadgeEvent
import events.EventObservable
import app.flags.ExpirationFlags
import app.repository.ExpirationRepository
import app.settings.SessionSettings
import app.settings2.AppSettingsLocal
import com.jalberix.bravaro.data.repository.BaseRepository
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import kotlin.time.Duration.Companion.hours

class ExpirationRepositoryImpl(
    private val sessionLocal: SessionSettings,
    private val appSettingsLocal: AppSettingsLocal,
    private val expirationLocal: ExpirationLocal,
    private val expirationRemote: ExpirationRemote,
    private val eventObservable: EventObservable
) : BaseRepository(), ExpirationRepository {

    override fun getExpirationInfo(forceRefresh: Boolean): ExpirationInfo {
        return safeExecute {
            val expData = expirationRemote.fetchExpiration(sessionLocal.sessionId)
            // The alert flag counts as on only when every bit of the mask is set in flag.
            val alertEnabled = (expData.flag and ExpirationFlags.SHOW_MIN_DAYS_ALERT_MASK.value) == ExpirationFlags.SHOW_MIN_DAYS_ALERT_MASK.value
            var daysLeft = expData.daysCurrent
            val minDays = expData.minDaysCounter

            // Counts days relative to the minimum-days threshold: -1 when more than five days away, 0 otherwise
            daysLeft = if (minDays > 0 || daysLeft !in 1..5) {
                if (daysLeft > 0 && minDays >= 0 && daysLeft - minDays in 1..5) daysLeft - minDays
                else if (daysLeft - minDays > 5) -1 else 0
            } else daysLeft

            val shouldShow = alertEnabled && daysLeft in 0..5

            if (shouldShow) {
                eventObservable.post(AccountBadgeEvent.SHOW_ACCOUNT_EXPIRATION_BADGE)
                val cacheHit = (System.currentTimeMillis() - appSettingsLocal.getUserId()) < 8.hours.inWholeMilliseconds
                ExpirationInfo(daysLeft, true, !cacheHit)
            } else {
                eventObservable.post(AccountBadgeEvent.HIDE_ACCOUNT_EXPIRATION_BADGE)
                ExpirationInfo(daysLeft, false, false)
            }
        }
    }
}
