/*
 * Drives the app through AppStart on a 360dp screen: a unit row's menu opens the track setup, SHOW
 * TRACK builds today's track, and the track player opens once its timeline has hours. The helpers
 * build on each other: truck1Row finds the row, openSetup opens the setup from it, and
 * showTrackOfToday presses SHOW TRACK. openPlayer first adds two messages to the server so that
 * the build gives data. The tests then check zoom, the report link, back navigation, the no-data
 * message, the time picker, activity recreation, the help page and the unit card after a restored
 * session.
 */
package app.track

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TimePicker
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import app.monitoring.UnitsFragment
import app.reports.ReportController
import app.track.onboarding.TrackPlayerOnboardingController
import app.ui.ControllerEvent
import app.ui.EventListener
import app.unitmenu.UnitDetailsController
import events.AccountBadgeEvent
import app.reports.ReportFragment
import app.track.player.TimelineScale
import app.track.player.TrackPlayerController
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.texts
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import standin.server.ServerState

/** The tracks tab opened for Truck 1 from its row menu, and the track player it opens, on a 360dp screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class TrackScreensTest {
    private val start = AppStart()

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = start.stop()

    /** Truck 1's row in the monitoring tab's units list, once the list shows. */
    private fun truck1Row(): View {
        // Filled in inside the wait's predicate, so it holds the list that met the condition.
        lateinit var list: RecyclerView
        assertTrue(start.runUntil(30_000) {
            // The list must have more than one child before it counts as shown; the row is then
            // picked as the first child that has a unitName view.
            start.find<UnitsFragment>()?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView)?.takeIf { it.isShown && it.childCount > 1 }?.also { list = it } != null
        })
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.unitName) != null }
    }

    /** The row menu's "Build track" for Truck 1, once its setup (today, by default) can show a track. */
    private fun openSetup() {
        truck1Row().findViewById<View>(R.id.unitMenu).performClick()
        // The row menu shows as a popup; Robolectric's ShadowPopupMenu gives the latest one, whose
        // Build track item is run directly.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.itemBuildTrack, 0)
        assertTrue(start.runUntil { start.find<TrackController>()?.isAttached == true })
        // SHOW TRACK stays disabled until the setup can build, so the wait is for an enabled node.
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("SHOW TRACK") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    }

    /** SHOW TRACK for today on Truck 1's setup. */
    private fun showTrackOfToday() {
        openSetup()
        compose.onNodeWithText("SHOW TRACK").performClick()
    }

    /** Truck 1 has messages today: SHOW TRACK opens the player, once it shows its timeline. */
    private fun openPlayer(): TrackPlayerController {
        // Two messages for unit 201, at 1719990000 and 1719995000.
        start.server.state.messages += listOf(1719990000L, 1719995000L).map { ServerState.Message(201, it, 52.5, 13.38, 30) }
        showTrackOfToday()
        // Only an attached player counts; for a detached instance the lambda returns null.
        val player = { start.find<TrackPlayerController>()?.takeIf { it.isAttached } }
        assertTrue(start.runUntil { player()?.viewModel?.uiState?.value?.timelineHours?.isNotEmpty() == true })
        return player()!!
    }

    @Test
    fun zoomChangesThePlayersScale() {
        val player = openPlayer()
        assertEquals(TimelineScale.X1, player.viewModel.uiState.value.timelineScale)

        // Index 1 picks the second "+" on screen, the one that changes the timeline's scale.
        compose.onAllNodesWithText("+")[1].performClick()
        assertEquals(TimelineScale.X2, player.viewModel.uiState.value.timelineScale)
        // The new scale also shows as the label "x2".
        compose.onNodeWithText("x2").assertExists()
    }

    @Test
    fun reportLinkOpensTheReportsTabWithTheUnit() {
        openPlayer()
        compose.onNodeWithText("Report").performClick()

        assertTrue(start.runUntil { start.find<ReportFragment>()?.view != null })
        // Opening the report removes the player.
        assertEquals(null, start.find<TrackPlayerController>())
        assertEquals(201L to "Truck 1", start.find<ReportFragment>()!!.item!!.let { it.id to it.name })
        assertTrue(texts(start.find<ReportFragment>()!!.view!!).any { "Truck 1" in it })
    }

    @Test
    fun backFromThePlayerShowsTheSetupWithItsUnitAndTheMenu() {
        openPlayer()
        start.activity.onBackPressed()

        assertTrue(start.runUntil { start.find<TrackPlayerController>() == null && start.find<TrackController>()?.isAttached == true })
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Truck 1").fetchSemanticsNodes().isNotEmpty() }
        // The main navigation menu must be shown again and hold at least one entry.
        assertTrue(start.runUntil { start.activity.findViewById<RecyclerView>(R.id.navigationMenu)?.takeIf { it.isShown }?.childCount ?: 0 > 0 })
    }

    @Test
    fun aTrackWithNoDataShowsItsMessage() {
        // Without openPlayer's messages, the build ends in the no-data message.
        showTrackOfToday()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("No data for the selected interval").fetchSemanticsNodes().isNotEmpty() }
        // The build's overlay (with its Cancel) is gone: the setup takes taps again.
        compose.onNodeWithText("Cancel").assertDoesNotExist()
    }

    @Test
    fun theIntervalsStartIsPickedOnItsPicker() {
        openSetup()
        // The interval's start shows "12:00 AM" before any change.
        compose.onNodeWithText("12:00 AM").performClick()
        lateinit var picker: ViewGroup
        // The picker is shown by a ReportController; its child 1 is the TimePicker, and its child
        // 2 holds, as child 1, the button that closes it.
        assertTrue(start.runUntil { (start.find<ReportController<*>>()?.view as ViewGroup?)?.also { picker = it } != null })
        (picker.getChildAt(1) as TimePicker).hour = 6
        (picker.getChildAt(2) as ViewGroup).getChildAt(1).performClick()

        assertTrue(start.runUntil { start.find<ReportController<*>>() == null })
        // The picked hour comes back as the start shown on the setup.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("6:00 AM").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun aRecreatedActivityCarriesThePlayerAndItsSetup() {
        openPlayer()
        // After recreation, the player must be rebuilt with the new activity's appComponent, and
        // back must show the setup inside the new activity.
        start.recreate()
        assertTrue(start.runUntil { start.find<TrackPlayerController>()?.view != null })
        assertSame(start.activity.appComponent, start.find<TrackPlayerController>()!!.appComponent)

        start.activity.onBackPressed()
        assertTrue(start.runUntil { start.find<TrackController>()?.view?.context === start.activity })
    }

    @Test
    fun theHelpPageTellsThePlayerHowItClosed() {
        openPlayer()
        val heard = mutableListOf<ControllerEvent>()
        // Subscribed before Help is tapped, so every event from the help page is heard.
        start.activity.eventBus.subscribe(object : EventListener {
            override fun onEvent(controllerEvent: ControllerEvent) { heard += controllerEvent }
        })
        compose.onNodeWithText("Help").performClick()
        assertTrue(start.runUntil { start.find<TrackPlayerOnboardingController>()?.view != null })
        val buttons = (start.find<TrackPlayerOnboardingController>()!!.view as ViewGroup).getChildAt(1) as ViewGroup
        assertEquals("Got it", texts(buttons)[1])
        buttons.getChildAt(1).performClick()

        assertTrue(start.runUntil { start.find<TrackPlayerOnboardingController>() == null })
        // Closing with "Got it" sends exactly one event, Finished.
        assertEquals(listOf<ControllerEvent>(TrackPlayerOnboardingController.Finished), heard)
    }

    @Test
    fun aClosedPlayerLeavesTheUnitCardOpenWhenTheSessionIsRestored() {
        openPlayer()
        start.activity.onBackPressed()
        assertTrue(start.runUntil { start.find<TrackPlayerController>() == null })
        // commit() writes synchronously, so the flag is stored before the unit card opens.
        start.app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("sensors_onboarding_hidden", true).commit()
        start.tapMenu(0)
        truck1Row().performClick()
        assertTrue(start.runUntil { start.find<UnitDetailsController>()?.isAttached == true })

        // The session-restored event must leave the unit card still attached a second later.
        start.app.data.eventObservable.post(AccountBadgeEvent.SESSION_RESTORED)
        start.idle(1000)
        assertTrue(start.find<UnitDetailsController>()?.isAttached == true)
    }
}
