/*
 * Records a launch only while getPageSize is below 5. At exactly 1 it also stores the current time
 * via setSelectedGroup, and then it calls flushSession. At 5 or more it does nothing; 5 is the
 * same value RatePromptChecker requires.
 */
package app.rating

import app.repository.SessionRepository

class VisitCounter(private val sessionRepository: SessionRepository) {

    fun recordLaunch() {
        val size = sessionRepository.getPageSize()
        if (size < 5) {
            if (size == 1) {
                sessionRepository.setSelectedGroup(System.currentTimeMillis())
            }
            sessionRepository.flushSession()
        }
    }
}
