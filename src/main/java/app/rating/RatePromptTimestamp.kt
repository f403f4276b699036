/*
 * Saves the current time through setUserId, which restarts the ten-day window that
 * RatePromptChecker measures from getUserId.
 */
package app.rating

import app.repository.SessionRepository

class RatePromptTimestamp(private val sessionRepository: SessionRepository) {

    fun markRatePromptShown() {
        sessionRepository.setUserId(System.currentTimeMillis())
    }
}
