/*
 * Returns the current user's settings from the session repository, read again on every run,
 * wrapped in a success result.
 */
package app.interactor

import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.Settings
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

class GetUserSettings(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Settings>() {


    override suspend fun run(): Resource<AssignmentResult, Settings> {
        return ResultWrapper.success(
            sessionRepository.getCurrentUser().settings
        )

    }
}
