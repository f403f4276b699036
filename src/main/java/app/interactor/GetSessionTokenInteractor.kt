/*
 * Returns, as a success result, whether the session repository reports the session as remembered;
 * no token value is read or returned.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.SessionRepository
import result.AssignmentResult

class GetSessionTokenInteractor(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Boolean>() {

    override suspend fun execute(): Resource<AssignmentResult, Boolean> {
        return ResultWrapper.success(sessionRepository.isRemembered())
    }
}
