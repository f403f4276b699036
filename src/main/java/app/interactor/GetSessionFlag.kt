/*
 * Returns the session repository's screen size, a pair of two Ints, as a success result.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

class GetSessionFlag(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Pair<Int, Int>>() {

    override suspend fun execute(): ResultWrapper<Pair<Int, Int>> {
        return ResultWrapper.success(sessionRepository.getScreenSize())
    }
}
