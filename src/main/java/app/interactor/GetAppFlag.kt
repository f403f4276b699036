/*
 * Returns the StreamsRepository's isRecording value, wrapped as a success result.
 */
package app.interactor

import app.repository.StreamsRepository
import core.BaseUseCase
import core.ResultWrapper

class GetAppFlag constructor(
    private val appSettingsRepository: StreamsRepository
) : BaseUseCase<Boolean>() {

    override suspend fun execute(): ResultWrapper<Boolean> {
        return ResultWrapper.success(appSettingsRepository.isRecording())
    }
}
