package app.interactor

import app.core.BaseUseCase
import app.core.Resource
import app.core.ResultWrapper
import app.repository.SessionRepository
import result.AssignmentResult

class ClearSessionInteractor(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Unit>() {

    /**
     * Success is returned only after clearSession returns; its exceptions propagate.
     */
    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        sessionRepository.clearSession()
        return ResultWrapper.success(Unit);
    }
}
