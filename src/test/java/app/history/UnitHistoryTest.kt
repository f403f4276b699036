/*
 * Seeds a day of messages for unit 201 with speed, fuel and an optional alarm flag, logs in and
 * runs GetUnitHistory once. It then checks the kinds and start times of the events, the trip's
 * track, the speeding figures and the alarm's trigger type. Latitude changes with time so that
 * each message has its own position.
 */
package app.history

import app.interactor.GetUnitHistory
import app.model.EventType
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.UnitEvent
import local.DataGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.ServerState

@RunWith(RobolectricTestRunner::class)
class UnitHistoryTest {

    private val graph = DataGraph()

    @After
    fun stop() = graph.stop()

    private fun message(t: Long, speed: Int, fuel: Double, alarm: Boolean = false) = ServerState.Message(
        unitId = 201, t = t, y = 52.5 + t % 10_000 / 100_000.0, x = 13.4, s = speed,
        params = JsonObject().apply { addProperty("fuel", fuel); if (alarm) addProperty("alarm", 1) }
    )

    @Test
    fun theDayOfAUnitIsToldAsItsTripsParkingsSpeedingsFuelAndAlarms() {
        // Truck 1 on the server's current day: filled up, drove over 90 km/h once, parked with an
        // alarm and lost fuel while parked. Yesterday it stood still.
        val start = 1_719_990_000L
        graph.server.state.messages.addAll(listOf(
            message(start - 86_400, 0, 40.0),
            message(start, 0, 40.0), message(start + 600, 0, 60.0),
            message(start + 1200, 50, 60.0), message(start + 1800, 100, 58.0), message(start + 2400, 60, 56.0),
            message(start + 3000, 0, 55.0, alarm = true), message(start + 3600, 0, 45.0)
        ))
        graph.login()

        @Suppress("UNCHECKED_CAST")
        val events = graph.run(GetUnitHistory(graph.data.unitEventRepository, graph.data.unitRepository).configure(201, 0, 0, 90, 0, true)) as List<UnitEvent>

        // Traced from the messages: fuel 40→60 from start to +600 gives FUELING at start. Speed 50
        // at +1200 starts the trip, and 100 at +1800 is over 90, giving SPEEDING. The stop at
        // +3000 gives PARKING, THEFT and, from the alarm, a REGISTERED_EVENT. Yesterday's message
        // adds nothing.
        assertEquals(
            listOf(
                EventType.PARKING to start, EventType.FUELING to start, EventType.TRIP to start + 1200, EventType.SPEEDING to start + 1800,
                EventType.PARKING to start + 3000, EventType.THEFT to start + 3000, EventType.REGISTERED_EVENT to start + 3000
            ),
            events.map { EventType.fromCode(it.type) to it.from!!.time }
        )
        val trip = events[2]
        // The track runs from +1200 to +3000 and includes the stopping message with speed 0.
        assertEquals(listOf(50, 100, 60, 0), trip.track.map { it.speed })
        val speeding = events[3]
        // Peak 100 against the limit 90 gives an excess of "10 km/h".
        assertEquals(listOf("100 km/h", "10 km/h", 90), listOf(speeding.maxSpeedWithMetrics, speeding.speedingValueWithMetrics, speeding.limit))
        assertEquals(TriggerType.AVL_TRIGGER_ALARM.value, events[6].triggerType)
    }
}
