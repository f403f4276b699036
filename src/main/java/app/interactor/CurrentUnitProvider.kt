/*
 * Returns the session repository's selected unit, read fresh on each call.
 */
package app.interactor

import app.repository.SessionRepository

class CurrentUnitProvider(private val sessionRepository: SessionRepository) {

    fun currentUnit() = sessionRepository.getSelectedUnit()
}
