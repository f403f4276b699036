/*
 * Decides whether to show the rate prompt from values in SessionRepository. It returns true only
 * when the session is online, getPageSize is exactly 5, more than ten days have passed since the
 * time read from getUserId, and getServerTimeOffset is either 0 or more than ten days in the past.
 * RatePromptTimestamp writes the getUserId value that this check reads.
 */
package app.rating

import app.repository.SessionRepository
import java.util.concurrent.TimeUnit

class RatePromptChecker(private val sessionRepository: SessionRepository) {

    fun shouldShowRatePrompt(): Boolean {
        if (sessionRepository.isOnline()) {
            val pageSize = sessionRepository.getPageSize()
            val currentTime = System.currentTimeMillis()
            val installationTime = sessionRepository.getUserId()
            val tenDaysMillis = TimeUnit.DAYS.toMillis(10)

            // Ten days is 864,000,000 ms. With page size 5 and a getUserId value 11 days ago, the
            // offset check decides the result; with page size 4, or a gap of 9 days, the method
            // returns false.
            if (pageSize == 5 && currentTime - installationTime > tenDaysMillis) {
                val firstShowTime = System.currentTimeMillis()
                val secondShowTime = sessionRepository.getServerTimeOffset()
                // A stored 0 passes without any time comparison.
                return secondShowTime == 0L || firstShowTime - secondShowTime > tenDaysMillis
            }
        }
        return false
    }
}
