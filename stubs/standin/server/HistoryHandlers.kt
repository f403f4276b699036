// Stand-in for the tracking server's unit history (events/load): the trips and parkings,
// speedings, fuel fillings and thefts and registered (alarm) events of a unit in an interval,
// worked out from the unit's stored messages in ServerState. Part of the stand-in server
// (StandInServer).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.abs

object HistoryHandlers {

    /** The least change of the "fuel" parameter (l) between two messages that counts as a filling or theft. */
    private const val FUEL_CHANGE_MIN = 5.0

    fun registerAll(server: StandInServer) {
        server.register("events/load") { call ->
            call.session
            val unitId = call.long("itemId")
            val from = call.long("timeFrom")
            val to = call.long("timeTo")
            val messages = call.state.messages.filter { it.unitId == unitId && it.t in from..to }.sortedBy { it.t }
            val selector = call.json.getAsJsonObject("selector") ?: throw ServiceError(ServiceError.INVALID_INPUT)
            JsonObject().apply {
                add("selector", JsonObject().apply {
                    selector.entrySet().forEach { (type, spec) ->
                        val intervals = when (type) {
                            "trips" -> trips(messages)
                            "speedings" -> speedings(messages, spec.asJsonObject)
                            "lls" -> fuel(messages)
                            "events" -> registered(messages)
                            else -> throw ServiceError(ServiceError.INVALID_INPUT)
                        }
                        add(type, JsonObject().apply { add(unitId.toString(), JsonArray().apply { intervals.forEach { add(it) } }) })
                    }
                })
            }
        }
    }

    private fun point(message: ServerState.Message) = JsonObject().apply {
        addProperty("t", message.t)
        addProperty("y", message.y)
        addProperty("x", message.x)
    }

    private fun interval(from: ServerState.Message, to: ServerState.Message) = JsonObject().apply {
        add("from", point(from))
        add("to", point(to))
    }

    /** Runs of messages that are all moving (speed above 0) or all standing, in time order. */
    private fun runs(messages: List<ServerState.Message>, moving: (ServerState.Message) -> Boolean): List<List<ServerState.Message>> =
        messages.fold(mutableListOf<MutableList<ServerState.Message>>()) { runs, message ->
            runs.apply {
                if (lastOrNull()?.let { moving(it.last()) == moving(message) } == true) last().add(message) else add(mutableListOf(message))
            }
        }

    /**
     * Trips (state 1) and parkings (state 0): each lasts from its first message to the first
     * message of the next one, the last one to its own last message.
     */
    private fun trips(messages: List<ServerState.Message>): List<JsonObject> {
        val runs = runs(messages) { it.s > 0 }
        return runs.mapIndexed { index, run ->
            interval(run.first(), runs.getOrNull(index + 1)?.first() ?: run.last()).apply {
                addProperty("state", if (run.first().s > 0) 1 else 0)
                addProperty("max_speed", run.maxOf { it.s })
            }
        }
    }

    /** Runs of messages above the limit that last at least the given duration. */
    private fun speedings(messages: List<ServerState.Message>, spec: JsonObject): List<JsonObject> {
        val limit = spec.get("limit")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        if (limit <= 0) return emptyList()
        val duration = spec.get("duration")?.takeUnless { it.isJsonNull }?.asLong ?: 0L
        return runs(messages) { it.s > limit }
            .filter { it.first().s > limit && it.last().t - it.first().t >= duration }
            .map { run ->
                interval(run.first(), run.last()).apply {
                    addProperty("max_speed", run.maxOf { it.s })
                    addProperty("limit", limit)
                }
            }
    }

    /** A rise of the fuel level between two messages is a filling; a fall while standing is a theft. */
    private fun fuel(messages: List<ServerState.Message>): List<JsonObject> =
        messages.filter { it.params.has("fuel") }.zipWithNext().mapNotNull { (before, after) ->
            val change = after.params.get("fuel").asDouble - before.params.get("fuel").asDouble
            val type = when {
                change >= FUEL_CHANGE_MIN -> "filling"
                change <= -FUEL_CHANGE_MIN && before.s == 0 && after.s == 0 -> "theft"
                else -> return@mapNotNull null
            }
            interval(before, after).apply {
                addProperty("type", type)
                addProperty("value", abs(change))
            }
        }

    /** The messages that raised an alarm. */
    private fun registered(messages: List<ServerState.Message>): List<JsonObject> =
        messages.filter { it.params.get("alarm")?.asInt == 1 }.map { message ->
            interval(message, message).apply { addProperty("trigger", "alarm") }
        }
}
