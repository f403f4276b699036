package app.interactor

import app.repository.SettingsStore
import app.base.BaseUseCase
import app.base.Resource2
import app.base.ResultWrapper
import result.AssignmentResult

class GetAppSettingValue(private val appSettingsRepository: SettingsStore): BaseUseCase<Boolean>() {

    override suspend fun execute(): Resource2<AssignmentResult, Boolean> {
        return ResultWrapper.success(appSettingsRepository.isLoggedIn())
    }
}
