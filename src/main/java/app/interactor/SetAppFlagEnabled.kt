package app.interactor

import app.repository.SettingsStore
import app.base.BaseUseCase
import app.base.Resource2
import app.base.ResultWrapper
import result.AssignmentResult

class SetAppFlagEnabled(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        appSettingsRepository.setPushEnabled(true)
        return ResultWrapper.success(Unit)
    }
}
