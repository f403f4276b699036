package datasource

import com.jalberix.bravaro.data.repository.video.VideoFilesData

/**
 * The video service's files of a unit; every call carries the video token.
 */
interface VideoFilesDataSource {
    fun getFileUrls(fileIds: List<String?>, timestamp: Long, token: String): Map<String, String?>

    fun deleteFiles(fileIds: List<String?>, timestamp: Long, token: String)

    fun createFiles(itemId: Long, tag: String, type: Int, timeFrom: Long, timeTo: Long, flags: Int, token: String)

    fun getVideoFiles(itemId: Long, timeFrom: Long, timeTo: Long, token: String): List<VideoFilesData>

    fun getFileToken(fileId: Long?, timestamp: Long, staticToken: Int, token: String): String?
}
