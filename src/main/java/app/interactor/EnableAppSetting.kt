/*
 * Turns auto-refresh on in the settings store and reports success with Unit; the value written is
 * always true, never a parameter.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class EnableAppSetting(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        appSettingsRepository.setAutoRefresh(true)
        return ResultWrapper.success(Unit)
    }
}
