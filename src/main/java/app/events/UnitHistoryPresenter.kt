/*
 * Loads a unit's report settings, the server time and its event history, and sends each result to
 * the attached UnitHistoryView. loadTrackAt fetches the settings first, and on success it stores
 * the speeding mode, limit and minimum duration. On either outcome it then builds the calendar
 * from the server time and loads events with isSettingsDefault true. loadHistory and loadHistoryAt
 * both pass the stored speeding values to the same GetUnitHistory request, but send their results
 * to showHistory and showEvents respectively. While a view is attached, a session-restored event
 * reruns loadTrackAt with the last stored timestamp.
 */
package app.events

import app.ui.EventBinder
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import core.ResultWrapper as Resource2
import app.interactor.GetEventsInteractor
import app.interactor.GetReportById
import app.interactor.GetSession
import app.interactor.GetUnitHistory
import app.interactor.PostAnalyticsEventInteractor
import events.ViewSubscriber
import result.AssignmentResult
import events.AccountBadgeEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import time.ZonedTime

class UnitHistoryPresenter(
    private val loadHistoryEvents: GetUnitHistory,
    private val loadTrack: GetEventsInteractor,
    private val serverTimeWithZone: GetSession,
    private val getReportsSettings: GetReportById,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
    private val subscriber: ViewSubscriber

) : EventBinder<UnitHistoryView>(subscriber), UnitHistoryActions {

    /**
     * Last time given to loadHistory or loadHistoryAt; reloadTrack passes it to loadTrackAt.
     */
    private var timestamp = 0L

    /**
     * Stays null until setReportMode is called, so reloadHistoryIfDefault does nothing before
     * then.
     */
    private var reportMode: Int? = null

    /**
     * These three stay null until settings load, and are sent with every history request.
     */
    private var speedingMode: Int? = null
    private var speedLimit: Int? = null
    private var speedingMinDuration: Int? = null

    /**
     * A string representing current subscription for session restoring if any
     */
    private var sessionSubscription: String? = null

    override fun logEvent(name: String) {
        // Send results go to handlers with empty bodies, so failures are ignored.
        analyticsPostEvent.withEvent(AnalyticsEvent(name)).subscribe(::onEventNameSent)

    }

    override fun logAnalyticsEvent(event: AnalyticsEvent) {
        analyticsPostEvent.withEvent(event).subscribe(::onAnalyticsEventSent)

    }

    override fun loadHistory(timestamp: Long, mode: Int) {
        this.timestamp = timestamp
        loadHistoryEvents.configure(
            timestamp,
            mode,
            speedingMode,
            speedLimit,
            speedingMinDuration, false
        ).subscribe {
            // handle takes the error callback first and the success callback second.
            it.handle(::onHistoryError, ::onHistoryLoaded)
        }
    }

    override fun loadHistoryAt(time: Long, isSettingsDefault: Boolean) {
        timestamp = time
        // Registers a restore action that reloads only when reportMode is 0, and then passes
        // isSettingsDefault as false.
        setRestoreAction { reloadHistoryIfDefault(time) }
        loadHistoryEvents.configure(
            time, 0,
            speedingMode,
            speedLimit,
            speedingMinDuration, isSettingsDefault
        ).subscribe {
            it.handle(
                ::onTrackError,
                ::onTrackLoaded
            )
        }
    }

    override fun loadTrackAt(unitId: Long) {
        getReportsSettings.setReportId(unitId).subscribe {
            // A successful call with null settings is treated the same as a failure, so the
            // history still loads with whatever speeding values are stored.
            it.handle({ _ -> onSettingsError(unitId) }, { loaded -> loaded?.let { onSettingsLoaded(unitId, it) } ?: onSettingsError(unitId) })
        }
    }

    fun loadServerTimeZone() {
        serverTimeWithZone.subscribe {
            it.handle(::onServerTimeError, ::fillCalendar)
        }
    }

    override fun setReportMode(mode: Int) {
        reportMode = mode
    }

    override fun attachView(view: UnitHistoryView) {
        super.attachView(view)
        // subscribeSessionRestored skips subscribing when a subscription string is already held,
        // so repeated attaches do not add a second subscription.
        subscribeSessionRestored()
    }

    override fun onDetach() {
        super.onDetach()
        unsubscribeSessionRestored()
    }

    private fun onAnalyticsEventSent(it: Resource2<Unit?>?) {
    }

    private fun onEventNameSent(it: Resource2<Unit?>?) {
    }

    private fun reloadHistoryIfDefault(time: Long) {
        if (reportMode == 0)
            loadHistoryAt(time, false)
    }

    private fun reloadTrack() = loadTrackAt(timestamp)

    private fun subscribeSessionRestored() {
        if (sessionSubscription == null)
            sessionSubscription =
                subscriber.subscribe(AccountBadgeEvent.SESSION_RESTORED, ::reloadTrack)
    }

    private fun unsubscribeSessionRestored() {
        if (sessionSubscription != null) {
            subscriber.unsubscribe(sessionSubscription!!)
            sessionSubscription = null
        }

    }

    private fun onSettingsError(unitId: Long) {
        // The id given to loadTrackAt is also passed on as loadHistoryAt's time, and so becomes
        // timestamp.
        loadServerTimeZone()
        loadHistoryAt(unitId, true)
    }

    private fun onSettingsLoaded(unitId: Long, loaded: ReportsSettings) {
        withView {
            speedingMode = loaded.speedingMode
            speedLimit = loaded.speedLimit
            speedingMinDuration = loaded.speedingMinDuration
            loadServerTimeZone()
            loadHistoryAt(unitId, true)
        }
    }

    private fun onTrackLoaded(list: List<UnitEvent>) {
        withView { it.showEvents(list) }
    }

    private fun onTrackError(it: AssignmentResult) {
        withView { it.showError() }
    }

    private fun onServerTimeError(it: AssignmentResult) {
        withView { it.showError() }
    }

    // Builds one calendar entry per day, going back 360 days from the server time
    private fun fillCalendar(time: ServerTime) {

        GlobalScope.launch(Dispatchers.Main) {
            val actualTimestamp = time.time
            // 0 downTo -360 gives 361 entries, today first; the offset is 86400000 * it / 1000 =
            // 86400 * it, so time.time is stepped in seconds, e.g. it = -1 gives 86400 seconds
            // earlier.
            val items = (0 downTo -360).map {
                val dayTimestamp = actualTimestamp + (86400000L * it / 1000)
                val zonedTime = ZonedTime(dayTimestamp, time.timeZone)
                return@map CalendarDate(it, zonedTime)
            }
            withView { it.showCalendar(items) }
        }
    }

    private fun onHistoryLoaded(list: List<UnitEvent>) {
        withView { it.showHistory(list) }
    }

    private fun onHistoryError(it: AssignmentResult) {
        withView { it.showError() }
    }

}
