/*
 * Deletes one user message: withId stores the id, then execute sends it to the repository with the
 * session login time and token.
 */
package messages

import app.repository.MessageRepository
import app.repository.SessionRepository
import result.AssignmentResult
import usecase.BaseUseCase
import usecase.ResultWrapper

class DeleteMessageCommand  (
    private val session: SessionRepository,
    private val userMessagesRepository: MessageRepository
) : BaseUseCase() {

    private var messageId: Int? = null

    override suspend fun execute(): ResultWrapper<Any> {
        // Without a prior withId call, execution fails with NoInput and the repository is never
        // touched.
        val id = messageId ?: return ResultWrapper.failure(
            AssignmentResult.NoInput
        )
        userMessagesRepository.deleteUserMessage(id, session.getLoginTime(), session.getSessionToken().orEmpty())
        return ResultWrapper.success(Unit)
    }

    fun withId(id: Int): DeleteMessageCommand{
        this.messageId = id
        return this
    }

}
