/*
 * Checks the session layer through the data graph: login, the server time's zone, the monitored
 * units, logout, and a set of app and rating flags kept in the settings stores. Each test gets a
 * new DataGraph, because JUnit makes a new instance per test method, and stop() ends it
 * afterwards. Use cases go through graph.run and direct repository reads through graph.io. The
 * rating test calls the repository and its helper classes directly.
 */
package app.session2

import account.AccountDataRepository
import app.interactor.AppSettingsWriter
import app.interactor.GetAppSettingFlag
import app.interactor.GetAppSettingValue
import app.interactor.GetSession
import app.interactor.MarkAppFlagTrue
import app.interactor.ReviewPromptPolicy
import app.interactor.UpdateUnitStates
import app.rating.RatePromptChecker
import app.rating.RatePromptTimestamp
import app.rating.SessionReset
import app.rating.VisitCounter
import com.jalberix.bravaro.domain.entities.ServerTime
import local.DataGraph
import local.account.AccountService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SessionSettingsTest {
    private val graph = DataGraph()
    private val data = graph.data

    @After
    fun stop() = graph.stop()

    /**
     * Reads the session through GetSession; the cast fails the test if the use case returns
     * anything but a ServerTime.
     */
    private fun serverTime() = graph.run(GetSession(data.sessionRepository)) as ServerTime

    @Test
    fun serverTimeHasTheUserZoneAndItsDaylightSaving() {
        // Only the token login runs here; graph.login() below adds what the first assertion says
        // is still missing.
        graph.run(data.loginUseCase().withToken("demo-token"))
        // Before the post-login data the user's zone (UTC+1) has no daylight saving yet.
        assertEquals(3_600_000, serverTime().timeZone.rawOffset)

        graph.login()
        val time = serverTime()
        assertEquals(1_720_000_000L, time.time)
        // July lies inside the daylight saving period the server gives for the year.
        assertEquals(7_200_000, time.timeZone.rawOffset)
    }

    @Test
    fun chosenUnitsBecomeTheMonitoredOnes() {
        graph.login()
        // sorted() makes the check ignore the order in which the repository returns the units.
        assertEquals(listOf(201L, 202L), graph.io { data.unitRepository.getUnitsFiltered(false) }.map { it.id }.sorted())

        // Of the map, the ids set to true (201 and 203) are expected to form the monitored set
        // afterwards, and 202, set to false, to drop out.
        graph.run(UpdateUnitStates(data.unitRepository, data.sessionRepository).setInput(mapOf(201L to true, 202L to false, 203L to true), false))

        assertEquals(listOf(201L, 203L), graph.io { data.unitRepository.getUnitsFiltered(false) }.map { it.id }.sorted())
    }

    @Test
    fun theMonitoredUnitsAreNeverReadEmptyWhileTheyAreReplaced() {
        graph.login()
        // The units list reads the set while a swipe rewrites it; an empty read would put every unit back
        // (AddUnitsIfMonitoringListIsEmpty).
        val done = AtomicBoolean()
        val emptyReads = AtomicInteger()
        // The daemon thread polls as fast as it can until done is set, counting each empty read of
        // the monitored units.
        val reader = thread(isDaemon = true) { while (!done.get()) if (data.unitRepository.getUnitsFiltered(false).isEmpty()) emptyReads.incrementAndGet() }
        // Two hundred rewrites with the same single id, so any empty read can only come from the
        // rewrite itself.
        graph.io { repeat(200) { data.sessionRepository.setFavoriteUnits(listOf(202L), false) } }
        done.set(true)
        // join after setting done makes the count final before it is checked.
        reader.join()
        assertEquals(0, emptyReads.get())
    }

    @Test
    fun logoutEndsTheServerSessionAndWipesTheStoredOne() {
        val sid = graph.login()
        // A real Activity is built because AccountService takes a context.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()

        graph.run(data.logoutUseCase(AccountDataRepository(AccountService(activity, "test"))).withParams(false))

        // The session id from login must be gone from the server's sessions, and the stored id and
        // both unit lists must be empty.
        assertFalse(sid in graph.server.state.sessions)
        assertEquals("", data.sessionSettings.sessionId)
        assertTrue(graph.io { data.unitRepository.getUnits() }.isEmpty())
        assertTrue(graph.io { data.unitRepository.getUnitsFiltered(false) }.isEmpty())
    }

    @Test
    fun appFlagsRoundTrip() {
        // First start, until the app leaves it.
        assertEquals(true, graph.run(GetAppSettingFlag(data.streamsRepository)))
        // Written straight to appPreferences; the next GetAppSettingFlag run reads it back through
        // streamsRepository.
        data.appPreferences.setFirstStart(false)
        assertEquals(false, graph.run(GetAppSettingFlag(data.streamsRepository)))

        // The font-scale analytics event is sent once.
        assertFalse(graph.run(GetAppSettingValue(data.settingsStore)))
        graph.run(MarkAppFlagTrue(data.settingsStore))
        assertTrue(graph.run(GetAppSettingValue(data.settingsStore)))

        // A skipped version is kept; a store build never offers the update dialog itself.
        AppSettingsWriter(data.settingsStore).saveMode(130)
        // The value given to saveMode(130) is expected back from getPageSize as 130.
        assertEquals(130, data.settingsStore.getPageSize())
        assertFalse(ReviewPromptPolicy(data.settingsStore).isBelowThreshold(131))
    }

    @Test
    fun sensorsFeedbackPromptAfterFiveClicksAndTenDays() {
        val checker = RatePromptChecker(data.sessionRepository)
        // Six calls are made, one more than the 5 that the next line expects from getPageSize.
        repeat(6) { VisitCounter(data.sessionRepository).recordLaunch() }
        assertEquals(5, data.sessionRepository.getPageSize())
        // The first click was just now.
        assertFalse(checker.shouldShowRatePrompt())

        // Sets a time eleven days back, beyond the ten days in the test's name, so only the wait
        // was holding the prompt back.
        data.sessionRepository.setSelectedGroup(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11))
        assertTrue(checker.shouldShowRatePrompt())

        // "Later" starts the wait again; "never" ends the prompt.
        RatePromptTimestamp(data.sessionRepository).markRatePromptShown()
        assertFalse(checker.shouldShowRatePrompt())
        // The time is set back again before clearSession, so a false here comes from the reset and
        // not from the wait.
        data.sessionRepository.setSelectedGroup(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(11))
        SessionReset(data.sessionRepository).clearSession()
        assertFalse(checker.shouldShowRatePrompt())
    }
}
