/*
 * Clears user data through the session repository, then reports success with Unit; execute never
 * builds a failure result.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class RefreshSession(private val sessionRepository: SessionRepository): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        sessionRepository.clearUserData()
        return ResultWrapper.success(Unit)
    }

}
