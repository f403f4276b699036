/*
 * Declares video file listing, deletion, link lookups and downloads for a unit; requestVideoUrl is
 * the only call declaring AppException, and getVideoLinks returns a String-to-String map.
 */
package app.repository

import app.core.AppException
import com.jalberix.bravaro.domain.entities.video.VideoFilesDomain

interface VideoRepository {
    fun deleteVideoFiles(videoFileIds: List<String>, unitId: Long, groupId: String)
    fun getVideoLinks(videoFileIds: List<String>, unitId: Long, displayScale: String): Map<String, String>
    fun downloadVideo(
        source: Long,
        segment: String,
        onNextLif: Int,
        start: Long,
        end: Long,
        sensorId: Int,
        onResult: String
    )
    @Throws(AppException::class)
    fun requestVideoUrl(videoSource: Long?, resolution: Long, videoFormat: Int, displayScale: String): String
    fun getVideoFiles(start: Long, end: Long, unitId: Long, queryString: String): List<VideoFilesDomain>
}
