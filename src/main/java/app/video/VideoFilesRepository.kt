/*
 * Implements the video file data source by calling VideoApi endpoints and passing each response
 * through unwrap from BaseApi. The base URL is read from UrlHelper on every call rather than
 * stored. Every method takes a token and passes it through unchanged.
 */
package app.video

import api.VideoApi
import com.jalberix.bravaro.data.repository.video.VideoFilesData
import datasource.VideoFilesDataSource
import api.BaseApi
import ui.UrlHelper

class VideoFilesRepository(
    private val videoApi: VideoApi,
    private val urlHelper: UrlHelper
) : BaseApi(), VideoFilesDataSource {

    override fun getFileUrls(
        fileIds: List<String?>,
        timestamp: Long,
        token: String
    ): Map<String, String?> {
        // Because the base URL is fetched per request, a change in UrlHelper applies from the next
        // call on.
        return unwrap(videoApi.getFileUrls(urlHelper.baseUrl(), fileIds, timestamp, token))
    }

    override fun deleteFiles(fileIds: List<String?>, timestamp: Long, token: String) {
        // The unwrapped result is discarded; the caller only sees its side effects.
        unwrap(videoApi.deleteFiles(urlHelper.baseUrl(), fileIds, timestamp, token))
    }

    override fun createFiles(
        itemId: Long,
        tag: String,
        type: Int,
        timeFrom: Long,
        timeTo: Long,
        flags: Int,
        token: String
    ) {
        // Forwards all creation arguments in the same order after the base URL.
        unwrap(
            videoApi.createFiles(
                urlHelper.baseUrl(),
                itemId,
                tag,
                type,
                timeFrom,
                timeTo,
                flags,
                token
            )
        )
    }

    override fun getVideoFiles(
        itemId: Long,
        timeFrom: Long,
        timeTo: Long,
        token: String
    ): List<VideoFilesData> {
        return unwrap(
            videoApi.getVideoFiles(
                urlHelper.baseUrl(),
                itemId,
                timeFrom,
                timeTo,
                token
            )
        )
    }

    override fun getFileToken(
        fileId: Long?,
        timestamp: Long,
        staticToken: Int,
        token: String
    ): String? {
        // Unlike the other methods, fileId comes before the base URL in this API call.
        return unwrap(
            videoApi.getFileToken(
                fileId,
                urlHelper.baseUrl(),
                timestamp,
                staticToken,
                token
            )
        )
    }

}
