/*
 * Reads the logged-in flag from the settings store and returns it as a success result, with no
 * failure path in between.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class GetAppSettingValue(private val appSettingsRepository: SettingsStore): BaseUseCase<Boolean>() {

    override suspend fun execute(): Resource2<AssignmentResult, Boolean> {
        return ResultWrapper.success(appSettingsRepository.isLoggedIn())
    }
}
