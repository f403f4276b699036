package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

class GetSession constructor(
    private val session: SessionRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Any?> {
        // The result is the session repository's server time value.
        val serverTime = session.getServerTimeAt()
        return ResultWrapper.success(serverTime)
    }


}
