package app.history

import app.model.EventType
import app.repository.SessionRepository
import app.repository.UnitEventRepository
import app.repository.UnitRepository
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import events.EventsApi
import ui.UrlHelper
import java.util.Calendar
import kotlin.math.abs

/**
 * A unit's history for one day of the server's calendar: its trips and parkings, speedings,
 * fuel fillings and thefts and registered events (events/load), each with the unit's positions
 * within it (messages/load_interval), in time order.
 */
class UnitHistoryRepository(
    private val eventsApi: EventsApi,
    private val unitRepository: UnitRepository,
    private val sessionRepository: SessionRepository,
    private val urlHelper: UrlHelper
) : UnitEventRepository {

    /**
     * GetUnitHistory hands over, in this order, the unit id (startTime), the day (offsetDays: 0
     * is the server's current day, -1 the day before) and the speeding settings of the unit's
     * reports: mode (eventType), limit in km/h (page) and least duration in s (subtype). A limit
     * of 0 or none finds no speedings.
     */
    override fun getUnitEvents(
        unit: AppUnit?,
        startTime: Long,
        offsetDays: Int,
        eventType: Int?,
        page: Int?,
        subtype: Int?,
        sort: Boolean
    ): List<UnitEvent> {
        val unitId = startTime
        val (from, to) = dayInterval(offsetDays)
        val params = JsonObject().apply {
            addProperty("itemId", unitId)
            addProperty("timeFrom", from)
            addProperty("timeTo", to)
            add("selector", JsonObject().apply {
                add(TRIPS, JsonObject())
                add(SPEEDINGS, JsonObject().apply {
                    addProperty("mode", eventType)
                    addProperty("limit", page)
                    addProperty("duration", subtype)
                })
                add(FUEL, JsonObject())
                add(REGISTERED, JsonObject())
            })
        }
        val sid = sessionRepository.getSessionToken()
        val events = eventsApi.loadEvents(urlHelper.getApiUrl(), params.toString(), sid).unwrap()
        val positions = unitRepository.getUnitPositions(sid, unitId, from, to)
        val serverTime = sessionRepository.getServerTimeAt()
        return events.mapNotNull { toUnitEvent(it, positions, serverTime) }.sortedBy { it.from?.time }
    }

    /** The first and last second of the day offsetDays from the server's current day, in its zone. */
    private fun dayInterval(offsetDays: Int): Pair<Long, Long> {
        val now = sessionRepository.getServerTimeAt()
        val day = Calendar.getInstance(now.timeZone).apply {
            timeInMillis = now.time * 1000
            add(Calendar.DAY_OF_MONTH, offsetDays)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val from = day.timeInMillis / 1000
        day.add(Calendar.DAY_OF_MONTH, 1)
        return from to day.timeInMillis / 1000 - 1
    }

    private fun toUnitEvent(event: Event, positions: List<Position>, serverTime: ServerTime): UnitEvent? {
        val type = when (event.type) {
            TRIPS -> if (event.values["state"] == "1") EventType.TRIP else EventType.PARKING
            SPEEDINGS -> EventType.SPEEDING
            FUEL -> if (event.values["type"] == "theft") EventType.THEFT else EventType.FUELING
            REGISTERED -> EventType.REGISTERED_EVENT
            else -> return null
        }
        val maxSpeed = event.values["max_speed"]?.toIntOrNull()
        val limit = event.values["limit"]?.toIntOrNull()
        return UnitEvent(
            type.code,
            from = locationAt(positions, event.from),
            to = locationAt(positions, event.to),
            triggerType = event.values["trigger"],
            track = positions.filter { it.time in event.from..event.to },
            maxSpeedWithMetrics = maxSpeed?.let { "$it $SPEED_UNIT" },
            speedingValueWithMetrics = if (maxSpeed != null && limit != null) "${maxSpeed - limit} $SPEED_UNIT" else null,
            limit = limit,
            serverTime = serverTime
        )
    }

    /** Where the unit was at the time: its position nearest in time, if it has any. */
    private fun locationAt(positions: List<Position>, time: Long): Location? =
        positions.minByOrNull { abs(it.time - time) }?.let { Location(it.latitude, it.longitude, time) }

    private companion object {
        const val TRIPS = "trips"
        const val SPEEDINGS = "speedings"
        const val FUEL = "lls"
        const val REGISTERED = "events"
        const val SPEED_UNIT = "km/h"
    }
}
