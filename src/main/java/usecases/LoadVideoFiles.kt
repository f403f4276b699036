/*
 * Fetches a unit's video files for a range and groups them into recordings. execute reads the
 * range that forRange last stored, and any exception from the token, the file list or the address
 * lookup becomes NetworkError.
 */
package usecases

import app.model.VideoFilesModel
import app.video.VideoToken
import core.BaseUseCase
import core.ResultWrapper
import datasource.VideoFilesDataSource
import models.SingleLoginUiState
import result.AssignmentResult

/**
 * A unit's recordings over a range (s), newest first: the files of one start and tag make one
 * recording, each with its address.
 */
class LoadVideoFiles(
    private val videoFiles: VideoFilesDataSource,
    private val videoToken: VideoToken
) : BaseUseCase<List<SingleLoginUiState>>() {

    private var unitId = 0L
    private var timeFrom = 0L
    private var timeTo = 0L

    fun forRange(unitId: Long, timeFrom: Long, timeTo: Long): LoadVideoFiles = apply {
        this.unitId = unitId
        this.timeFrom = timeFrom
        this.timeTo = timeTo
    }

    override suspend fun execute(): ResultWrapper<List<SingleLoginUiState>> = try {
        val token = videoToken.get()
        val files = videoFiles.getVideoFiles(unitId, timeFrom, timeTo, token)
        // No files means no address request; a file with no address keeps a null url.
        val urls = if (files.isEmpty()) emptyMap() else videoFiles.getFileUrls(files.map { it.id }, timeTo, token)
        // Two files starting at 100 with tag A on channels 2 and 1 form one recording, channel 1
        // first.
        val recordings = files.groupBy { it.startTime to it.tag }.map { (key, group) ->
            SingleLoginUiState(key.first, key.second, group.sortedBy { it.channel }.map {
                VideoFilesModel(it.id, it.channel, it.startTime, it.endTime, urls[it.id])
            })
        }
        ResultWrapper.success(recordings.sortedByDescending { it.startTime })
    } catch (e: Exception) {
        ResultWrapper.failure(AssignmentResult.NetworkError)
    }
}
