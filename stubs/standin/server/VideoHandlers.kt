// Stand-in for the video service (the server side of the units' cameras): lists the recorded files
// it was given, hands out file addresses and tokens, makes files from the recordings, takes
// playback requests and answers the timeline of the recordings, and lists the live streams.
// Part of the stand-in server (StandInServer); its data is ServerState.video (seed "video").
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

object VideoHandlers {

    class File(
        var id: String = "",
        var unitId: Long = 0,
        var channel: Int = 0,
        var startTime: Long = 0,
        var endTime: Long = 0,
        var tag: String? = null,
        var type: Int = 0
    )

    /** A stretch that a unit's camera recorded (s). */
    class Recording(var unitId: Long = 0, var channel: Int = 0, var startTime: Long = 0, var endTime: Long = 0)

    class Stream(var unitId: Long = 0, var channel: Int = 0, var name: String = "", var url: String = "")

    class Playback(val unitId: Long, val channel: Int, val startTime: Long, val endTime: Long, val requestTime: Long)

    class VideoState(
        var files: MutableList<File> = mutableListOf(),
        var recordings: MutableList<Recording> = mutableListOf(),
        var streams: MutableList<Stream> = mutableListOf()
    ) {
        @Transient
        val playbacks: MutableList<Playback> = mutableListOf()
    }

    private val gson = Gson()

    fun registerAll(server: StandInServer) {
        server.register("video/get_files") { call ->
            val video = video(call)
            val unitId = call.long("itemId")
            val from = call.long("timeFrom")
            val to = call.long("timeTo")
            gson.toJsonTree(video.files.filter { it.unitId == unitId && it.startTime in from..to }.sortedBy { it.startTime })
        }
        server.register("video/get_file_urls") { call ->
            val video = video(call)
            JsonObject().apply {
                ids(call).forEach { id ->
                    if (video.files.any { it.id == id }) addProperty(id, "${call.server.url}/video/files/$id")
                }
            }
        }
        server.register("video/delete_files") { call ->
            val ids = ids(call)
            video(call).files.removeAll { it.id in ids }
            CoreHandlers.ok()
        }
        server.register("video/create_files") { call ->
            val video = video(call)
            val unitId = call.long("itemId")
            val from = call.long("timeFrom")
            val to = call.long("timeTo")
            val recorded = video.recordings.filter { it.unitId == unitId && it.startTime < to && it.endTime > from }
            if (recorded.isEmpty()) throw ServiceError(ServiceError.INVALID_INPUT)
            recorded.map { it.channel }.distinct().forEach { channel ->
                video.files.add(File("$unitId-$channel-$from", unitId, channel, from, to, call.string("tag"), call.json.get("type")?.asInt ?: 0))
            }
            CoreHandlers.ok()
        }
        server.register("video/get_file_token") { call ->
            video(call)
            JsonObject().apply { addProperty("token", "file-${call.long("fileId")}-${call.long("ts")}") }
        }
        server.register("video/request_playback") { call ->
            val video = video(call)
            val unitId = call.long("itemId")
            val channel = call.json.get("channel")?.asInt ?: throw ServiceError(ServiceError.INVALID_INPUT)
            if (video.recordings.none { it.unitId == unitId && it.channel == channel }) throw ServiceError(ServiceError.ACCESS_DENIED)
            video.playbacks.removeAll { it.unitId == unitId }
            video.playbacks.add(Playback(unitId, channel, call.long("timeFrom"), call.long("timeTo"), call.state.now()))
            CoreHandlers.ok()
        }
        server.register("video/get_timeline") { call ->
            val video = video(call)
            val unitId = call.long("itemId")
            val playback = video.playbacks.lastOrNull { it.unitId == unitId } ?: throw ServiceError(ServiceError.INVALID_INPUT)
            JsonObject().apply {
                addProperty("updateTime", playback.requestTime)
                addProperty("startTime", playback.startTime)
                addProperty("endTime", playback.endTime)
                add("segments", JsonArray().apply {
                    video.recordings
                        .filter { it.unitId == unitId && it.channel == playback.channel }
                        .filter { it.startTime < playback.endTime && it.endTime > playback.startTime }
                        .forEach { add(gson.toJsonTree(mapOf("startTime" to it.startTime, "endTime" to it.endTime))) }
                })
            }
        }
        server.register("video/get_streams") { call ->
            val unitId = call.long("itemId")
            JsonArray().apply { video(call).streams.filter { it.unitId == unitId }.forEach { add(gson.toJsonTree(it)) } }
        }
    }

    /** The video data; a call without a known token is refused with error 1. */
    private fun video(call: ServiceCall): VideoState {
        val token = call.json.get("token")?.asString
        if (call.state.tokens.none { it.h == token }) throw ServiceError(ServiceError.INVALID_SESSION)
        return call.state.video
    }

    private fun ids(call: ServiceCall): List<String> =
        call.json.getAsJsonArray("ids")?.map { it.asString } ?: throw ServiceError(ServiceError.INVALID_INPUT)
}
