/*
 * Fetches user messages: withFlag stores a boolean, then execute passes it to the repository with
 * the session login time and token and wraps the result as success.
 */
package messages

import app.repository.MessageRepository
import app.repository.SessionRepository
import result.AssignmentResult
import usecase.BaseUseCase
import usecase.ResultWrapper

class FilterMessagesCommand(
    private val session: SessionRepository,
    private val userMessagesRepository: MessageRepository
) : BaseUseCase() {

    private var flag: Boolean? = null

    override suspend fun execute(): ResultWrapper<Any> {
        // With no flag set, execution yields a NoInput failure instead of a query.
        val boolean = flag ?: return ResultWrapper.failure(
            AssignmentResult.NoInput
        )
        return ResultWrapper.success(userMessagesRepository.getUserMessages(boolean, session.getLoginTime(), session.getSessionToken().orEmpty()))
    }

    fun withFlag(flag0: Boolean): FilterMessagesCommand{
        this.flag = flag0
        return this
    }
}
