package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

class GetSessionFlag(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Any?> {
        // The result is the session's getScreenSize value, wrapped unchanged.
        return ResultWrapper.success(sessionRepository.getScreenSize())
    }
}
