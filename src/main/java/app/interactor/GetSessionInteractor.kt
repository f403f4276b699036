package app.interactor

import app.core.BaseUseCase
import app.core.Resource
import app.core.ResultWrapper
import app.repository.NotificationRepository
import result.AssignmentResult

class GetSessionInteractor(
    private val sessionRepository: NotificationRepository
) : BaseUseCase<Boolean>() {

    /**
     * Always wraps hasUnreadMessages as success; exceptions from the repository propagate.
     */
    override suspend fun execute(): Resource<AssignmentResult, Boolean> {
        return ResultWrapper.success(sessionRepository.hasUnreadMessages())
    }
}
