/*
 * Decides a Boolean from session data: it yields false whenever the server time passes a fixed
 * cutoff or the pair from getScreenSize has 1 as its second value, and otherwise passes through
 * isSyncEnabled.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class CheckLegacyAccount(private val sessionRepository: SessionRepository): BaseUseCase<Boolean>() {

    override suspend fun execute(): Resource2<AssignmentResult, Boolean> {
        val remainingDays = sessionRepository.getScreenSize()
        val isLegacyAccount = remainingDays.second == 1
        val serverTime = sessionRepository.getServerTimeAt().time
        if (serverTime > 1696118400L || isLegacyAccount) {
            return ResultWrapper.success(false)
        } else {
            return ResultWrapper.success(sessionRepository.isSyncEnabled())
        }
    }

    companion object
}
