/*
 * Asks the session repository to clear the session, then reports success with no payload; execute
 * itself catches no exception from that call.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.SessionRepository
import result.AssignmentResult

class ClearSessionInteractor(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Unit>() {

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        sessionRepository.clearSession()
        return ResultWrapper.success(Unit);
    }
}
