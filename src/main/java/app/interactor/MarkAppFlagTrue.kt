package app.interactor

import app.repository.SettingsStore
import app.base.BaseUseCase
import app.base.Resource2
import app.base.ResultWrapper
import result.AssignmentResult

class MarkAppFlagTrue(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    /**
     * Only ever turns vibration on. This use case takes no input.
     */
    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        appSettingsRepository.setVibrationEnabled(true)
        return ResultWrapper.success(Unit)
    }
}
