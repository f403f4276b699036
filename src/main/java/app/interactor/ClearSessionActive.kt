/*
 * Switches the session's notifications setting off with setNotificationsEnabled(false) and reports
 * success with Unit.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

class ClearSessionActive constructor(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Unit> {
        sessionRepository.setNotificationsEnabled(false)
        return ResultWrapper.success(Unit)
    }
}
