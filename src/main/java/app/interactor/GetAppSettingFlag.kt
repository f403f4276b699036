package app.interactor

import app.repository.StreamsRepository
import core.BaseUseCase
import core.ResultWrapper

class GetAppSettingFlag constructor(
    private val appSettingsRepository: StreamsRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Any?> {
        // The result is the repository's isMuted value, wrapped unchanged.
        return ResultWrapper.success(appSettingsRepository.isMuted())
    }
}
