/*
 * Reads the compact mode flag from the settings store and wraps it in a success result; there is
 * no failure path here.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class GetAppSettingFlag2(private val appSettingsRepository: SettingsStore): BaseUseCase<Boolean>() {

    override suspend fun execute(): Resource2<AssignmentResult, Boolean> {
        return ResultWrapper.success(appSettingsRepository.isCompactMode())
    }
}
