package app.track

import android.view.View
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.recyclerview.widget.RecyclerView
import app.monitoring.UnitsFragment
import app.reports.ReportFragment
import app.track.player.TimelineScale
import app.track.player.TrackPlayerController
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.texts
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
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

    /** The row menu's "Build track" for Truck 1, then SHOW TRACK for today (the setup's default). */
    private fun showTrackOfToday() {
        lateinit var list: RecyclerView
        assertTrue(start.runUntil(30_000) {
            start.find<UnitsFragment>()?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView)?.takeIf { it.childCount > 1 }?.also { list = it } != null
        })
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<View>(R.id.unitName) != null }
        row.findViewById<View>(R.id.unitMenu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.itemBuildTrack, 0)
        assertTrue(start.runUntil { start.find<TrackController>()?.isAttached == true })
        compose.waitUntil(30_000) { compose.onAllNodes(hasText("SHOW TRACK") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("SHOW TRACK").performClick()
    }

    /** Truck 1 has messages today: SHOW TRACK opens the player, once it shows its timeline. */
    private fun openPlayer(): TrackPlayerController {
        start.server.state.messages += listOf(1719990000L, 1719995000L).map { ServerState.Message(201, it, 52.5, 13.38, 30) }
        showTrackOfToday()
        val player = { start.find<TrackPlayerController>()?.takeIf { it.isAttached } }
        assertTrue(start.runUntil { player()?.viewModel?.uiState?.value?.timelineHours?.isNotEmpty() == true })
        return player()!!
    }

    @Test
    fun zoomChangesThePlayersScale() {
        val player = openPlayer()
        assertEquals(TimelineScale.X1, player.viewModel.uiState.value.timelineScale)

        compose.onAllNodesWithText("+")[1].performClick()
        assertEquals(TimelineScale.X2, player.viewModel.uiState.value.timelineScale)
        compose.onNodeWithText("x2").assertExists()
    }

    @Test
    fun reportLinkOpensTheReportsTabWithTheUnit() {
        openPlayer()
        compose.onNodeWithText("Report").performClick()

        assertTrue(start.runUntil { start.find<ReportFragment>()?.view != null })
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
        assertTrue(start.runUntil { start.activity.findViewById<RecyclerView>(R.id.navigationMenu)?.takeIf { it.isShown }?.childCount ?: 0 > 0 })
    }

    @Test
    fun aTrackWithNoDataShowsItsMessage() {
        showTrackOfToday()
        compose.waitUntil(30_000) { compose.onAllNodesWithText("No data for the selected interval").fetchSemanticsNodes().isNotEmpty() }
        // The build's overlay (with its Cancel) is gone: the setup takes taps again.
        compose.onNodeWithText("Cancel").assertDoesNotExist()
    }
}
