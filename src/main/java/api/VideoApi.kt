/*
 * Calls the video service for one unit: listing, creating, deleting and signing recorded files,
 * requesting playback and reading its timeline, and listing live streams. Each public method
 * builds a JSON params object and passes it to call, which adds the video token, posts svc and
 * params to the base address and converts the reply with the method's own reader. HTTP failures
 * and error objects in the reply become error replies. Readers run inside safeApiCall, so a
 * RemoteException or I/O failure turns into an error reply, while other exceptions from a reader
 * pass through to the caller.
 */
package api

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.repository.video.VideoFilesData
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.remote.parser.parseJson

/**
 * The video service: a unit's recorded files, playback requests with their timeline and the live
 * streams. Each call posts svc and params (with the video token) to the service's ajax address.
 */
class VideoApi(private val client: HttpClient, private val gson: Gson = Gson()) : ApiBase() {

    /**
     * The reply is read as a map from file id to address; a null address stays null in the map.
     */
    fun getFileUrls(base: String, fileIds: List<String?>, timestamp: Long, token: String): ApiResponse<Map<String, String?>> =
        call(base, "video/get_file_urls", token, files(fileIds, timestamp)) {
            gson.fromJson(it, object : TypeToken<Map<String, String?>>() {}.type)
        }

    /**
     * The raw reply is returned unread; only its error code matters to callers.
     */
    fun deleteFiles(base: String, fileIds: List<String?>, timestamp: Long, token: String): ApiResponse<JsonElement> =
        call(base, "video/delete_files", token, files(fileIds, timestamp)) { it }

    /**
     * Sends the range's item and times together with tag, type and flags.
     */
    fun createFiles(
        base: String, itemId: Long, tag: String, type: Int, timeFrom: Long, timeTo: Long, flags: Int, token: String
    ): ApiResponse<JsonElement> =
        call(base, "video/create_files", token, range(itemId, timeFrom, timeTo).apply {
            addProperty("tag", tag)
            addProperty("type", type)
            addProperty("flags", flags)
        }) { it }

    fun getVideoFiles(base: String, itemId: Long, timeFrom: Long, timeTo: Long, token: String): ApiResponse<List<VideoFilesData>> =
        call(base, "video/get_files", token, range(itemId, timeFrom, timeTo)) {
            gson.fromJson(it, object : TypeToken<List<VideoFilesData>>() {}.type)
        }

    /**
     * A null fileId is written as a JSON null. The result is the reply's token field, or null when
     * the reply object has no such field.
     */
    fun getFileToken(fileId: Long?, base: String, timestamp: Long, staticToken: Int, token: String): ApiResponse<String?> =
        call(base, "video/get_file_token", token, JsonObject().apply {
            addProperty("fileId", fileId)
            addProperty("ts", timestamp)
            addProperty("static", staticToken)
        }) { it.asJsonObject.get("token")?.asString }

    /** Asks the unit to make its recording of the range available; the timeline follows. */
    fun requestPlayback(base: String, itemId: Long, timeFrom: Long, timeTo: Long, channel: Int, token: String): ApiResponse<JsonElement> =
        call(base, "video/request_playback", token, range(itemId, timeFrom, timeTo).apply { addProperty("channel", channel) }) { it }

    /**
     * Only the channel and item are sent; the reply's update, start and end times and each
     * segment's start and end become the timeline.
     */
    fun getTimeline(base: String, itemId: Long, channel: Int, token: String): ApiResponse<VideoTimelineDomain> =
        call(base, "video/get_timeline", token, JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("channel", channel)
        }) { json ->
            val timeline = json.asJsonObject
            VideoTimelineDomain(
                timeline.get("updateTime").asLong,
                timeline.get("startTime").asLong,
                timeline.get("endTime").asLong,
                timeline.getAsJsonArray("segments").map {
                    TimelineSegmentDomain(it.asJsonObject.get("startTime").asLong, it.asJsonObject.get("endTime").asLong)
                }
            )
        }

    /** The unit's cameras that stream, with their stream addresses. */
    fun getStreams(base: String, itemId: Long, token: String): ApiResponse<Map<StreamCamera, String>> =
        call(base, "video/get_streams", token, JsonObject().apply { addProperty("itemId", itemId) }) { json ->
            json.asJsonArray.associate {
                // The camera is built from its channel and name, with an empty name when the field
                // is missing. If two entries give equal cameras, associate keeps the later URL.
                val stream = it.asJsonObject
                StreamCamera(stream.get("channel").asInt, stream.get("name")?.asString.orEmpty()) to stream.get("url").asString
            }
        }

    /**
     * Null ids go into the array as JSON nulls, next to the timestamp.
     */
    private fun files(fileIds: List<String?>, timestamp: Long) = JsonObject().apply {
        add("ids", JsonArray().apply { fileIds.forEach { add(it) } })
        addProperty("ts", timestamp)
    }

    /**
     * Shared by create_files, get_files and request_playback, which then add their own fields to
     * it.
     */
    private fun range(itemId: Long, timeFrom: Long, timeTo: Long) = JsonObject().apply {
        addProperty("itemId", itemId)
        addProperty("timeFrom", timeFrom)
        addProperty("timeTo", timeTo)
    }

    private fun <T> call(base: String, svc: String, token: String, params: JsonObject, read: (JsonElement) -> T): ApiResponse<T> =
        safeApiCall {
            // The token is written into params just before they are serialized, so the builders
            // above never include it themselves.
            params.addProperty("token", token)
            val form = HttpClient.FormBuilder().add("svc", svc).add("params", params.toString())
            val response = client.post("$base/bravaro/ajax.html", form)
            // A non-2xx status throws a RemoteException, which safeApiCall turns into an error
            // reply. A 2xx reply can still carry a non-zero error code, which is checked below.
            response.checkSuccess()
            val json = parseJson(response.body!!)
            // The reader only sees replies without a non-zero error code.
            ResponseErrors.findError(json)?.let { ApiResponse<T>(it) } ?: ApiResponse(read(json))
        }
}
