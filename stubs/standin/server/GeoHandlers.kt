// Stand-in for the tracking server's geofence services: zone shapes, zone and zone-group edits
// (create, update, delete) and the zones that hold a point. Part of the stand-in server
// (StandInServer); the zones and groups live in the resources of ServerState.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object GeoHandlers {

    private const val TYPE_LINE = 1
    private const val TYPE_CIRCLE = 3

    fun registerAll(server: StandInServer) {
        server.register("resource/get_zone_data") { call ->
            val resource = resourceOf(call)
            val ids = call.json.getAsJsonArray("col")?.map { it.asLong }
            JsonArray().apply {
                resource.zones.filter { ids == null || it.get("id").asLong in ids }.forEach { zone ->
                    add(zone.deepCopy().apply { addProperty("rid", resource.id) })
                }
            }
        }
        server.register("resource/update_zone") { call ->
            val resource = resourceOf(call)
            edit(call, resource.zones) { zone ->
                listOf("n", "d", "t", "w", "c", "p").forEach { key -> call.json.get(key)?.let { zone.add(key, it) } }
                zone.add("b", bounds(zone))
            }
        }
        server.register("resource/update_zones_group") { call ->
            val resource = resourceOf(call)
            edit(call, resource.zoneGroups) { group ->
                listOf("n", "d", "zns").forEach { key -> call.json.get(key)?.let { group.add(key, it) } }
            }
        }
        server.register("resource/get_zones_by_point") { call ->
            call.session
            val spec = call.json.getAsJsonObject("spec") ?: throw ServiceError(ServiceError.INVALID_INPUT)
            val lat = spec.get("lat").asDouble
            val lon = spec.get("lon").asDouble
            JsonObject().apply {
                spec.getAsJsonObject("zoneId")?.entrySet()?.forEach { (resourceId, zoneIds) ->
                    val resource = call.state.resource(resourceId.toLong()) ?: return@forEach
                    val wanted = zoneIds.asJsonArray.map { it.asLong }
                    val inside = resource.zones.filter { (wanted.isEmpty() || it.get("id").asLong in wanted) && contains(it, lat, lon) }
                    add(resourceId, JsonArray().apply { inside.forEach { add(it.get("id").asLong) } })
                }
            }
        }
    }

    private fun resourceOf(call: ServiceCall): ServerState.Resource {
        call.session
        return call.state.resource(call.long("itemId")) ?: throw ServiceError(ServiceError.ACCESS_DENIED)
    }

    /**
     * Creates (id 0 gets the next free id), updates or deletes an entry; the reply is [id, entry]
     * with null for a deleted one.
     */
    private fun edit(call: ServiceCall, entries: MutableList<JsonObject>, fill: (JsonObject) -> Unit): JsonElement {
        val mode = call.string("callMode")
        val id = call.long("id")
        val entry = when (mode) {
            "create" -> JsonObject().apply {
                addProperty("id", (entries.maxOfOrNull { it.get("id").asLong } ?: 0) + 1)
                entries.add(this)
            }
            "update", "delete" -> entries.find { it.get("id").asLong == id } ?: throw ServiceError(ServiceError.INVALID_INPUT)
            else -> throw ServiceError(ServiceError.INVALID_INPUT)
        }
        if (mode == "delete") {
            entries.remove(entry)
            return JsonArray().apply { add(id); add(JsonNull.INSTANCE) }
        }
        fill(entry)
        return JsonArray().apply { add(entry.get("id")); add(entry) }
    }

    private fun points(zone: JsonObject): List<Pair<Double, Double>> =
        zone.getAsJsonArray("p")?.map { it.asJsonObject.get("y").asDouble to it.asJsonObject.get("x").asDouble }.orEmpty()

    private fun bounds(zone: JsonObject): JsonObject {
        val points = points(zone)
        val radius = (zone.get("w")?.asDouble ?: 0.0) / 111_000.0
        val minY = points.minOf { it.first } - radius
        val maxY = points.maxOf { it.first } + radius
        val minX = points.minOf { it.second } - radius
        val maxX = points.maxOf { it.second } + radius
        return JsonObject().apply {
            addProperty("min_x", minX); addProperty("min_y", minY); addProperty("max_x", maxX); addProperty("max_y", maxY)
            addProperty("cen_x", (minX + maxX) / 2); addProperty("cen_y", (minY + maxY) / 2)
        }
    }

    /**
     * Whether a point lies in a zone: within the radius of a circle's centre, within half the
     * width of a line's points, or inside a polygon.
     */
    fun contains(zone: JsonObject, lat: Double, lon: Double): Boolean {
        val points = points(zone)
        if (points.isEmpty()) return false
        val width = zone.get("w")?.asDouble ?: 0.0
        return when (zone.get("t")?.asInt) {
            TYPE_CIRCLE -> distance(points[0].first, points[0].second, lat, lon) <= width
            TYPE_LINE -> points.any { distance(it.first, it.second, lat, lon) <= width / 2 }
            else -> {
                var inside = false
                var j = points.size - 1
                for (i in points.indices) {
                    val (yi, xi) = points[i]
                    val (yj, xj) = points[j]
                    if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
                    j = i
                }
                inside
            }
        }
    }

    /** Great-circle distance in metres. */
    private fun distance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
        return 6_371_000 * 2 * atan2(sqrt(a), sqrt(1 - a))
    }
}
