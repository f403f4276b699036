/*
 * Clears the session repository's cache through one delegating call.
 */
package app.rating

import app.repository.SessionRepository

class SessionReset(private val sessionRepository: SessionRepository) {

    fun clearSession() {
        sessionRepository.clearCache()
    }

}
