/*
 * Turns the stream repository's recording-state map into VideoChannel objects, one per key-value
 * entry, returned as a success result.
 */
package app.driver

import app.repository.StreamsRepository
import usecase.BaseUseCase
import usecase.Result

class GetAppSettingsUseCase(private val appSettingsRepository: StreamsRepository) : BaseUseCase() {

    override suspend fun run(): Result<List<VideoChannel>> {
        val streams = appSettingsRepository.getRecordingStates().map { VideoChannel(it.key, it.value) }
        return Result.success(streams)
    }
}
