/*
 * Serves the built track from the server's tracks services, with a local point cache so that
 * points already fetched are not fetched again. loadTracks builds the track: it empties the cache
 * and records the unit and the point count, which getTrackPoints and getPositionAt read later.
 * Every request goes through call, which turns error replies into RemoteException. getTrackPoints
 * serves one hour of points at a time, from the cache when the cached run is provably complete,
 * and otherwise from the server, caching what it gets.
 */
package app.tracks

import android.location.Location as GeoLocation
import api.ApiBase
import api.HttpClient
import api.ResponseErrors
import app.repository.TrackRepository
import app.settings.SessionSettings
import app.track.model.TrackEventType
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import com.jalberix.bravaro.remote.parser.parseJson
import tracks.TrackStorage
import ui.RemoteException
import ui.UrlHelper

/**
 * The server's track services (tracks/…) for the track built in the session. The track's points
 * are kept in the point cache as portions of them are loaded; a new build clears it.
 */
class TrackDataRepository(
    private val client: HttpClient,
    private val urlHelper: UrlHelper,
    private val sessionLocal: SessionSettings,
    private val trackStorage: TrackStorage,
) : ApiBase(), TrackRepository {

    /** Points of the built track; a cached portion is complete when it reaches the last one. */
    private var pointCount = 0L
    /**
     * Unit of the last successful build, 0 when it was built without a unit; points fetched
     * without a unit are tagged with it.
     */
    private var unitId = 0L

    /**
     * Posts svc, the params JSON and the session id as a form; an error object in the reply is
     * thrown with its code and reason, and a reply without a body is thrown with the HTTP code.
     */
    private fun call(svc: String, params: JsonObject = JsonObject()): JsonElement {
        val form = HttpClient.FormBuilder().add("svc", svc).add("params", params.toString()).add("sid", sessionLocal.sessionId)
        val response = client.post(urlHelper.baseUrl() + "/bravaro/ajax.html", form)
        response.checkSuccess()
        val json = response.body?.let { parseJson(it) }
        ResponseErrors.findError(json)?.let { throw RemoteException(it.code, it.reason) }
        return json ?: throw RemoteException(response.code)
    }

    override fun loadTracks(
        unit: AppUnit?,
        timeFrom: Long,
        timeTo: Long,
        settings: ReportsSettings,
        registeredEvents: Boolean,
        speeding: Boolean,
        fuelFilling: Boolean,
        fuelDrains: Boolean,
        charges: Boolean,
        distanceLabel: String,
        parking: Boolean
    ): Int {
        // Keeps the event types whose flag is true and turns each into its code; a type with no
        // code is dropped, so speeding and parking alone send just those two codes.
        val types = mapOf(
            TrackEventType.REGISTERED_EVENTS to registeredEvents,
            TrackEventType.SPEEDING to speeding,
            TrackEventType.FUEL_FILLING to fuelFilling,
            TrackEventType.FUEL_DRAINS to fuelDrains,
            TrackEventType.CHARGES to charges,
            TrackEventType.PARKING to parking,
        ).filterValues { it }.keys.mapNotNull { TrackEventType.code(it) }
        // A null unit makes itemId a JSON null.
        val params = JsonObject().apply {
            addProperty("itemId", unit?.id)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
            addProperty("speedLimit", settings.speedLimit)
            add("types", JsonArray().apply { types.forEach { add(it) } })
        }
        // Cleared before the request, so points of an earlier build never mix in; if the request
        // fails, the cache stays empty while unitId and pointCount keep their old values.
        trackStorage.clearTrackPoints()
        val result = call("tracks/load", params).asJsonObject
        // Both are stored only after the server accepted the build.
        unitId = unit?.id ?: 0L
        pointCount = result.get("points").asLong
        return result.get("tracks").asInt
    }

    override fun getTracksInfo(unitId: Long, timeFrom: Long, timeTo: Long): TracksInfo {
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", timeFrom)
            addProperty("timeTo", timeTo)
        }
        // The bounds come from the sw and ne corners, y being latitude and x longitude; first and
        // last may be absent.
        val info = call("tracks/get_info", params).asJsonObject
        val southwest = info.getAsJsonObject("sw")
        val northeast = info.getAsJsonObject("ne")
        return TracksInfo(
            southwest.get("y").asDouble,
            southwest.get("x").asDouble,
            northeast.get("y").asDouble,
            northeast.get("x").asDouble,
            info.getAsJsonObject("first")?.toLocation(),
            info.getAsJsonObject("last")?.toLocation(),
        )
    }

    override fun getTrackEvents(): List<UnitEvent> =
        call("tracks/get_events").asJsonArray.map { element ->
            val event = element.asJsonObject
            UnitEvent(
                type = event.get("type").asInt,
                from = event.getAsJsonObject("from")?.toLocation(),
                to = event.getAsJsonObject("to")?.toLocation(),
                triggerType = event.get("trg")?.takeUnless { it.isJsonNull }?.asString,
            )
        }

    /**
     * Returns the server's index of the track point at time, not a count.
     */
    override fun getTrackLength(time: Long): Long =
        call("tracks/get_point_index", JsonObject().apply { addProperty("time", time) }).asJsonObject.get("index").asLong

    /**
     * The points of one hour of the track from fromIndex on, from the cache when it holds the
     * whole hour, else from the server (and then cached).
     */
    override fun getTrackPoints(unit: AppUnit?, fromIndex: Long, parkingStatus: String, startFromFile: Boolean): List<TrackPoint> {
        val cached = trackStorage.getTrackPoints(fromIndex, fromIndex + MAX_PORTION)
        // Leading cached points less than HOUR_SEC after the first one; on an empty cache
        // takeWhile never calls the lambda, so first() is not reached.
        val hour = cached.takeWhile { it.time < cached.first().time + HOUR_SEC }
        // The cached hour counts as complete only if it starts exactly at fromIndex and either a
        // later point follows it or it ends at the track's last point; e.g. with 500 points,
        // cached 400..499 all within the hour is served, while cached 400..450 goes to the server.
        if (cached.isNotEmpty() && cached.first().indexId == fromIndex && (hour.size < cached.size || hour.last().indexId == pointCount - 1)) {
            return hour
        }
        // Only the start index is sent; the server decides how many points come back.
        val points = call("tracks/get_points", JsonObject().apply { addProperty("indexFrom", fromIndex) }).asJsonArray.map { element ->
            val message = element.asJsonObject
            val position = message.getAsJsonObject("pos")
            TrackPoint(
                indexId = message.get("i").asLong,
                unitId = unit?.id ?: unitId,
                time = message.get("t").asLong,
                data = position?.let {
                    // Points without pos get no position data; a missing speed s becomes 0.
                    PositionData(it.get("y").asDouble, it.get("x").asDouble, message.get("t").asLong, speed = it.get("s")?.asInt ?: 0)
                },
                parameters = message.getAsJsonObject("p")?.entrySet()?.associate { (key, value) -> key to if (value.isJsonPrimitive) value.asString else value.toString() },
            )
        }
        // Cached so that the next request for the same start index can be answered locally.
        trackStorage.saveTrackPoints(points)
        return points
    }

    /** The cached point nearest to the map point, if it lies within radius metres of it. */
    override fun getPositionAt(lat: Double, lng: Double, radius: Int, zoom: Int): Position? {
        // One result array reused for every distance, read right after each call.
        val distance = FloatArray(1)
        // Searches only the points loaded into the cache so far, skipping those without a
        // position; the radius bound is inclusive.
        return trackStorage.getTrackPoints(0, pointCount).mapNotNull { it.position }
            .map { position ->
                GeoLocation.distanceBetween(lat, lng, position.latitude, position.longitude, distance)
                position to distance[0]
            }
            .filter { (_, metres) -> metres <= radius }
            .minByOrNull { (_, metres) -> metres }?.first
    }

    override fun clearTracks() {
        // Empties only the cache; pointCount and unitId stay until the next build.
        trackStorage.clearTrackPoints()
    }

    /**
     * Same coordinate order as above; a missing t becomes 0.
     */
    private fun JsonObject.toLocation() = Location(get("y").asDouble, get("x").asDouble, get("t")?.asLong ?: 0)

    private companion object {
        // Seconds, matching TrackPoint.time.
        const val HOUR_SEC = 3600
        const val MAX_PORTION = 10_000L
    }
}
