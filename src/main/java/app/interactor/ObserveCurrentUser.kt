/*
 * Reads the current user from the session repository, either once through execute or as a stream
 * through observeUser, which hands readUser to the base class resultFlow.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper
import core.Resource2
import com.jalberix.bravaro.domain.entities.AppUser
import result.AssignmentResult

class ObserveCurrentUser(private val sessionRepository: SessionRepository
): BaseUseCase<AppUser>() {

    override suspend fun execute(): Resource2<AssignmentResult, AppUser> {
        return ResultWrapper.success(sessionRepository.getCurrentUser())
    }

    private fun readUser() = sessionRepository.getCurrentUser()

    fun observeUser() = resultFlow { readUser() }
}
