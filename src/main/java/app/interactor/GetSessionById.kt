package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

/**
 * Use case that looks up an index in the session by id
 */
class GetSessionById constructor(
    private val session: SessionRepository,
) : BaseUseCase<Any?>() {

    private var sessionId: Long? = null

    override suspend fun execute(): ResultWrapper<Any?> {
        // sessionId!! throws if setSessionId was never called.
        return ResultWrapper.success(session.getUnitIndex(unitId = sessionId!!))
    }

    fun setSessionId(sessionId: Long): GetSessionById {
        this.sessionId = sessionId
        return this
    }
}
