/*
 * Returns the StreamsRepository's isMuted value, wrapped as a success result.
 */
package app.interactor

import app.repository.StreamsRepository
import core.BaseUseCase
import core.ResultWrapper

class GetAppSettingFlag constructor(
    private val appSettingsRepository: StreamsRepository
) : BaseUseCase<Boolean>() {

    override suspend fun execute(): ResultWrapper<Boolean> {
        return ResultWrapper.success(appSettingsRepository.isMuted())
    }
}
