/*
 * Writes true to the push setting in the settings store and reports success with Unit; the value
 * is fixed rather than taken from a caller.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class SetAppFlagEnabled(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        appSettingsRepository.setPushEnabled(true)
        return ResultWrapper.success(Unit)
    }
}
