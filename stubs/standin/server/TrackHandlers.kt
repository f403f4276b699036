// Stand-in for the tracking server's track services: builds a unit's track for an interval from
// the stored messages (the build is kept in the session) and answers the track's info, points,
// point index and events. A message is an event on the track when its parameters carry "evt" (the
// event type) and optionally "trg" (the trigger); with a speed limit given, every message above it
// is a speeding. Part of the stand-in server (StandInServer).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

object TrackHandlers {

    private const val TRACK = "track"
    private const val SPEEDING = 5
    private const val HOUR = 3600

    fun registerAll(server: StandInServer) {
        server.register("tracks/load") { call ->
            val unitId = call.long("itemId")
            call.state.unit(unitId) ?: throw ServiceError(ServiceError.INVALID_INPUT)
            val points = points(call.state, unitId, call.long("timeFrom"), call.long("timeTo"))
            call.session.properties[TRACK] = call.json.toString()
            JsonObject().apply {
                addProperty("tracks", if (points.isEmpty()) 0 else 1)
                addProperty("points", points.size)
            }
        }
        server.register("tracks/get_info") { call ->
            val points = points(call.state, call.long("itemId"), call.long("timeFrom"), call.long("timeTo"))
            if (points.isEmpty()) throw ServiceError(ServiceError.INVALID_INPUT)
            JsonObject().apply {
                add("sw", JsonObject().apply { addProperty("y", points.minOf { it.y }); addProperty("x", points.minOf { it.x }) })
                add("ne", JsonObject().apply { addProperty("y", points.maxOf { it.y }); addProperty("x", points.maxOf { it.x }) })
                add("first", location(points.first()))
                add("last", location(points.last()))
            }
        }
        server.register("tracks/get_points") { call ->
            val points = track(call)
            val from = call.long("indexFrom").toInt()
            val first = points.getOrNull(from)
            JsonArray().apply {
                points.withIndex().drop(from).takeWhile { first != null && it.value.t < first.t + HOUR }.forEach { (index, message) ->
                    add(JsonObject().apply {
                        addProperty("i", index)
                        addProperty("t", message.t)
                        add("pos", JsonObject().apply { addProperty("y", message.y); addProperty("x", message.x); addProperty("s", message.s) })
                        add("p", message.params)
                    })
                }
            }
        }
        server.register("tracks/get_point_index") { call ->
            val time = call.long("time")
            JsonObject().apply { addProperty("index", track(call).count { it.t < time }) }
        }
        server.register("tracks/get_events") { call ->
            val build = build(call)
            val types = build.getAsJsonArray("types").map { it.asInt }
            val speedLimit = build.get("speedLimit")?.asInt ?: 0
            JsonArray().apply {
                track(call).forEach { message ->
                    val type = message.params.get("evt")?.asInt
                        ?: SPEEDING.takeIf { speedLimit > 0 && message.s > speedLimit }
                    if (type != null && type in types) {
                        add(JsonObject().apply {
                            addProperty("type", type)
                            message.params.get("trg")?.let { add("trg", it) }
                            add("from", location(message))
                            add("to", location(message))
                        })
                    }
                }
            }
        }
    }

    private fun points(state: ServerState, unitId: Long, from: Long, to: Long) =
        state.messages.filter { it.unitId == unitId && it.t in from..to }.sortedBy { it.t }

    /** The build of the session's last tracks/load. */
    private fun build(call: ServiceCall): JsonObject =
        call.session.properties[TRACK]?.let { JsonParser.parseString(it).asJsonObject }
            ?: throw ServiceError(ServiceError.INVALID_INPUT)

    private fun track(call: ServiceCall): List<ServerState.Message> =
        build(call).let { points(call.state, it.get("itemId").asLong, it.get("timeFrom").asLong, it.get("timeTo").asLong) }

    private fun location(message: ServerState.Message) = JsonObject().apply {
        addProperty("y", message.y)
        addProperty("x", message.x)
        addProperty("t", message.t)
    }
}
