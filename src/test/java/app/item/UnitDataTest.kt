/*
 * Exercises the unit repository and nearby interactors after graph.login. It covers loading units
 * and groups, state polling with sensor values and renames, polling that keeps going after a
 * failed request, renaming from the app, recent parameters, positions and the expiry warning.
 * Polling results arrive in the background, so await re-checks a condition through graph.io until
 * it holds. The polling tests switch polling off at the end.
 */
package app.item

import app.interactor.CheckExpiration
import app.interactor.GetUnitParametersInteractor
import app.interactor.ItemStatePolling
import com.google.gson.JsonObject
import com.jalberix.bravaro.domain.entities.ExpirationInfo
import local.DataGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UnitDataTest {
    private val graph = DataGraph()
    private val data = graph.data
    private val units = data.unitRepository

    @After
    fun stop() = graph.stop()

    /** Waits (at most 5 s) until the condition holds on the IO side. */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // The condition is evaluated through graph.io on every round. After 5 s, check throws
        // IllegalStateException with "condition not met".
        while (!graph.io(condition)) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            Thread.sleep(50)
        }
    }

    @Test
    fun unitsAndGroupsAreLoadedAfterLogin() {
        graph.login()

        assertEquals(listOf("Trailer 3", "Truck 1", "Van 2"), graph.io { units.getUnits() }.map { it.name })
        val fleet = graph.io { units.getGroups() }.single()
        assertEquals("Fleet" to listOf(201L, 202L), fleet.name to fleet.unitIds)
        assertEquals(52.52, graph.io { units.getUnit(201) }.position!!.latitude, 0.0)
        // The session token is passed in explicitly here.
        assertEquals("GPS tracker", graph.io { units.getUnitField(5, data.sessionRepository.getSessionToken()) })
    }

    @Test
    fun statesCarrySensorValuesAndPollingAppliesChanges() {
        graph.login()
        val polling = ItemStatePolling(data.groupRepository)
        graph.run(polling.configure(true, 100L))

        await { units.getUnitState(201) != null }
        val state = graph.io { units.getUnitState(201) }!!
        assertEquals(true, state.ignition)
        assertEquals(mapOf("Fuel level" to "38.5 l", "Ignition" to "1 On/Off"), state.sensors.associate { it.name to it.value })

        // A unit renamed on the server reaches the app with the next poll.
        graph.server.state.unit(202)!!.name = "Van Two"
        // The rename is both stored on the unit and posted as an update event that carries the new
        // name under "nm".
        graph.server.state.postUnitEvent(202, "u", JsonObject().apply { addProperty("nm", "Van Two") })
        await { units.getUnit(202).name == "Van Two" }
        graph.run(polling.configure(false))
    }

    @Test
    fun pollingGoesOnAfterAFailedRequest() {
        val sid = graph.login()
        val state = graph.server.state
        // Taken under the state's lock because the server reads sessions from another thread; the
        // session is kept so it can be put back.
        val session = synchronized(state) { state.sessions.remove(sid)!! }
        val polling = ItemStatePolling(data.groupRepository)
        graph.run(polling.configure(true, 100L))

        // Without the session the states request fails; polling still asks again, and once the
        // session is back a rename on the server arrives.
        await { graph.server.calls.toList().count { it == "events/check_updates" } >= 2 }
        // The session comes back and the rename is made under one lock, so the server never sees
        // one of them without the other.
        synchronized(state) {
            state.sessions[sid] = session
            state.unit(202)!!.name = "Van Two"
            state.postUnitEvent(202, "u", JsonObject().apply { addProperty("nm", "Van Two") })
        }
        await { units.getUnit(202).name == "Van Two" }
        graph.run(polling.configure(false))
    }

    @Test
    fun aUnitRenamedInTheAppReadsBackRenamed() {
        graph.login()

        graph.io { units.updateUnit(201, "Truck One", null, null) }

        // Both the server's copy and the app's read-back carry the new name.
        assertEquals("Truck One", graph.server.state.unit(201)!!.name)
        assertEquals("Truck One", graph.io { units.getUnit(201) }.name)
    }

    @Test
    fun recentParametersOfAUnit() {
        graph.login()

        val parameters = graph.run(GetUnitParametersInteractor(units, data.sessionRepository).setUnitIds(listOf(201L)))

        assertEquals(mapOf("ign" to "1", "fuel" to "38.5"), parameters)
    }

    @Test
    fun positionsOfAnInterval() {
        val sid = graph.login()

        // Three positions fall in the interval, and the latest one not after 1_699_996_000 is at
        // 1_699_995_000.
        val positions = graph.io { units.getUnitPositions(sid, 201, 1_699_990_000, 1_700_000_000) }

        assertEquals(listOf(52.50, 52.51, 52.52), positions.map { it.latitude })
        assertEquals(1_699_995_000L, units.getLastPosition(1_699_996_000)!!.time)
    }

    @Test
    fun expiryInfoWarnsThreeDaysAhead() {
        graph.login()

        val info = graph.run(CheckExpiration(data.expirationRepository).setEnabled(true)) as ExpirationInfo

        // 10 paid days left with a 7-day notice: the warning counts the 3 days until the notice.
        assertEquals(ExpirationInfo(3, true, true), info)
        // With 30 days left the same check returns show = false.
        graph.server.state.account.daysLeft = 30
        assertTrue(!(graph.run(CheckExpiration(data.expirationRepository).setEnabled(true)) as ExpirationInfo).show)
    }
}
