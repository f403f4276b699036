/*
 * Switches the session's offline mode off with setOfflineMode(false) and reports success with
 * Unit.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

class ResetSessionFlag constructor(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Unit> {
        sessionRepository.setOfflineMode(false)
        return ResultWrapper.success(Unit)
    }
}
