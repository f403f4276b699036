package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

/**
 * execute writes the enabled field (withEnabled) to the sound setting. That field starts as false.
 */
class SetAppFlagFromField(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    private var enabled: Boolean = false

    fun withEnabled(enabled: Boolean) = apply {
        this.enabled = enabled
    }

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        appSettingsRepository.setSoundEnabled(enabled)
        return ResultWrapper.success(Unit)
    }
}
