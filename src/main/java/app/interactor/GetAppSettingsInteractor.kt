/*
 * Reads the login time from the session repository and passes it to the settings store's
 * getUnitOrder, returning that integer as a success result; the login time is the lookup argument,
 * so it is read first.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.SessionRepository
import app.repository.SettingsStore
import result.AssignmentResult

class GetAppSettingsInteractor(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: SessionRepository
) : BaseUseCase<Int>() {

    override suspend fun execute(): Resource<AssignmentResult, Int> {
        val loginTime = sessionRepository.getLoginTime()
        return ResultWrapper.success(appSettingsRepository.getUnitOrder(loginTime))
    }
}
