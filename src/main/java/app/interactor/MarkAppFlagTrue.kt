/*
 * Writes true to the vibration setting in the settings store and reports success with Unit; no
 * parameter changes the value written.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class MarkAppFlagTrue(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        appSettingsRepository.setVibrationEnabled(true)
        return ResultWrapper.success(Unit)
    }
}
