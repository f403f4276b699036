/*
 * Returns, as a success result, the notification repository's flag for whether there are unread
 * messages; nothing is cached between executions.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.NotificationRepository
import result.AssignmentResult

class GetSessionInteractor(
    private val sessionRepository: NotificationRepository
) : BaseUseCase<Boolean>() {

    override suspend fun execute(): Resource<AssignmentResult, Boolean> {
        return ResultWrapper.success(sessionRepository.getHasUnreadMessages())
    }
}
