/*
 * Drives the video tab of the app under Robolectric through AppStart. tapMenu(5) brings up
 * WelmeRixFragment, whose RecyclerView rows are read through nameView and countView. A tap on a
 * row pushes PelveToFragment onto the router backstack, and its ViewPager then shows
 * VideoTimelineFragment or UnitLivestreamFragment. Each wait is a runUntil wrapped in assertTrue,
 * so a condition it reports false fails the test. The last test builds PelveToPagerAdapter
 * directly to see which tab positions a unit's video commands give.
 */
package pelveto

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.main.RootController
import app.model.PlaybackUnit
import app.welmerix.WelmeRixFragment
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import app.video.timeline.VideoTimelineFragment
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.texts
import com.jalberix.bravaro.presentation.video.pelveto.livestream.UnitLivestreamFragment
import com.jalberix.bravaro.presentation.video.pelveto.playback.FullScreenPlayerController
import com.poweriotsolutions.powernav.R
import com.jalberix.bravaro.presentation.support.views.SearchView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The video tab of the main shell and the unit video screen it opens. */
@RunWith(RobolectricTestRunner::class)
class VideoScreensTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own AppStart.
     */
    private val start = AppStart()

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    fun stop() = start.stop()

    @Test
    fun unitsWithVideoAreListedSearchedAndOpenTheirVideo() {
        // Truck 1 (two cameras) and Van 2 (one) have video in the seed; Trailer 3 has none.
        assertTrue(start.runUntil { start.root is RootController })
        // Menu entry 5 is the one that brings up WelmeRixFragment, as the next wait shows.
        start.tapMenu(5)
        assertTrue(start.runUntil { start.find<WelmeRixFragment>()?.view != null })
        val view = start.find<WelmeRixFragment>()!!.view!!
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        // Reads the RecyclerView's attached children rather than its adapter, so only rows
        // actually laid out count; with two units that is all of them.
        val rows = { (0 until list.childCount).map { list.getChildAt(it) } }
        val text = { row: View, id: Int -> row.findViewById<TextView>(id).text.toString() }
        // The list can fill after its view exists, so the names are polled: Truck 1 before Van 2,
        // and Trailer 3 left out.
        assertTrue(start.runUntil { rows().map { text(it, R.id.nameView) } == listOf("Truck 1", "Van 2") })
        // Camera counts per row, matching the seed: 2 for Truck 1, 1 for Van 2.
        assertEquals(listOf("2", "1"), rows().map { text(it, R.id.countView) })

        // The text field is found among the SearchView's direct children; single() fails unless
        // there is exactly one EditText.
        val search = view.findViewById<SearchView>(R.id.searchView)
        (0 until search.childCount).map { search.getChildAt(it) }.filterIsInstance<EditText>().single().setText("van")
        // "van" keeps "Van 2", so the filter does not depend on letter case.
        assertTrue(start.runUntil { rows().map { text(it, R.id.nameView) } == listOf("Van 2") })

        // Looks only at the top of the backstack, so it gives null while any other controller is
        // on top.
        val opened = { start.activity.router.backstack.last().controller as? PelveToFragment }
        // After the filter, row 0 is Van 2.
        list.getChildAt(0).performClick()
        assertTrue(start.runUntil { opened()?.view != null })
        // 202 is Van 2's id, handed to the screen under the "UnitId" argument.
        assertEquals(202L, opened()!!.args.getLong("UnitId"))
        // Opening the screen also records the unit as selected in the session repository.
        assertEquals("the unit the playback reads", 202L, start.app.data.sessionRepository.getSelectedUnit())
        // Van 2's commands allow the live and the files tabs.
        val tabs = opened()!!.view!!.findViewById<TabLayout>(R.id.tabLayout)
        // Van 2 gets no playback tab, unlike Truck 1's live, playback and files.
        assertEquals(listOf("Live stream", "Files"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // Back in the shell, the list is active again and opens the next unit tapped.
        assertTrue(start.runUntil { !start.root!!.isAttached })
        start.activity.onBackPressed()
        // Back pops PelveToFragment and re-attaches the shell root.
        assertTrue(start.runUntil { start.root!!.isAttached })
        // The list is looked up again after returning, and only once it has rows, so the tap below
        // lands on a row that is actually shown.
        val shown = { start.find<WelmeRixFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount > 0 } }
        assertTrue(start.runUntil { shown() != null })
        shown()!!.getChildAt(0).performClick()
        assertTrue(start.runUntil { opened()?.view != null })
    }

    /** Truck 1's video, opened from the video tab. */
    private fun openTruck1Video(): View {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(5)
        // Waiting for two rows means the list is unfiltered, so row 0 is Truck 1.
        val list = { start.find<WelmeRixFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount == 2 } }
        assertTrue(start.runUntil { list() != null })
        list()!!.getChildAt(0).performClick()
        assertTrue(start.runUntil { start.find<PelveToFragment>()?.view != null })
        return start.find<PelveToFragment>()!!.view!!
    }

    /** Truck 1's tabs: live, playback, files; the playback tab once its range is today up to now. */
    private fun openTruck1Playback(): View {
        // Page 1 is playback, given Truck 1's tab order of live, playback, files.
        openTruck1Video().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // The start time text being filled marks that the range has arrived.
        val playback = { start.find<VideoTimelineFragment>()?.view?.takeIf { it.findViewById<TextView>(R.id.startTimeText).text.isNotEmpty() } }
        assertTrue(start.runUntil { playback() != null })
        return playback()!!
    }

    @Test
    fun anAppliedPlaybackRangeOpensTheFullScreenPlayerOnItsCamera() {
        // Apply with the range left as the form filled it in.
        openTruck1Playback().findViewById<View>(R.id.applyButton).performClick()

        val player = { start.activity.router.backstack.last().controller as? FullScreenPlayerController }
        assertTrue(start.runUntil { player()?.view != null })
        // Exactly one playback was requested on the server: unit 201 (Truck 1), channel 1.
        assertEquals(listOf(201L to 1), start.server.state.video.playbacks.map { it.unitId to it.channel })
        // The player's first text begins with the camera's name, "Front".
        assertTrue(texts(player()!!.view!!).first().startsWith("Front, "))
        start.activity.onBackPressed()
        // Back from the player shows the unit screen again.
        assertTrue(start.runUntil { start.activity.router.backstack.last().controller is PelveToFragment })
        // The form, built anew under the player, names its camera again.
        assertTrue(start.runUntil { start.find<VideoTimelineFragment>()?.view?.findViewById<Toolbar>(R.id.toolbar)?.subtitle == "Front" })
    }

    @Test
    fun applyWhileTheRangeIsClearedIsIgnoredAndTheFormStillWorks() {
        // Opens the playback form and keeps its Apply button.
        val apply = openTruck1Playback().findViewById<View>(R.id.applyButton)
        // Focus regained clears the range until the server's time comes back; Apply meanwhile does nothing.
        start.find<VideoTimelineFragment>()!!.onFocusChanged(true)
        // Sent while the range is cleared: the button stays enabled, and the later wait for the
        // player shows that nothing opened yet.
        apply.performClick()
        assertTrue(apply.isEnabled)
        // Once the range is back, Apply loads it (and disables itself meanwhile).
        assertTrue(start.runUntil { if (apply.isEnabled) apply.performClick(); !apply.isEnabled })
        assertTrue(start.runUntil { start.activity.router.backstack.last().controller is FullScreenPlayerController })
    }

    @Test
    fun theCameraFormRestoredFromSavedStateSavesForItsUnit() {
        // The camera button on the live tab opens UnitLivestreamFragment.
        openTruck1Video().findViewById<View>(R.id.videoCamButton).performClick()
        assertTrue(start.runUntil { start.find<UnitLivestreamFragment<*>>()?.view != null })
        // After the restore, the form must still know that it belongs to unit 201.
        start.restoreFromSavedState()

        val boxes = { start.find<UnitLivestreamFragment<*>>()?.view?.findViewById<ViewGroup>(R.id.checkBoxesLinearLayout)?.takeIf { it.childCount > 0 } }
        assertTrue(start.runUntil { boxes() != null })
        // One check box per view, with the map first, then both cameras.
        assertEquals(listOf("Map", "Front", "Cabin"), texts(boxes()!!))
        (boxes()!!.getChildAt(0) as CheckBox).isChecked = false
        start.find<UnitLivestreamFragment<*>>()!!.view!!.findViewById<View>(R.id.saveButton).performClick()
        // Saving writes to unit 201's stream settings, the unit from before the restore.
        assertEquals(false, start.app.data.sessionSettings.getStreamsSettings(201)?.isMapVisible)
    }

    @Test
    fun backOnTheLiveTabTheSettingsButtonStaysHiddenWithoutTheSetting() {
        val view = openTruck1Video()
        // Without the setting, the settings button starts out hidden on the live tab.
        assertEquals(View.GONE, view.findViewById<View>(R.id.videoSettingsButton).visibility)
        // Leaving for page 1 and coming back to page 0 must bring back the camera button, but not
        // the settings button.
        view.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        view.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.videoCamButton).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.videoSettingsButton).visibility)
    }

    @Test
    fun videoTabsFollowTheUnitsCommands() {
        fun tabs(vararg commands: String): Map<Int, Int> {
            // Commands carry the "_video_" prefix in the unit data.
            val unit = PlaybackUnit(201, "Truck 1", videoCommands = commands.map { "_video_$it" })
            // tabTypes maps tab position to tab type (0 live, 1 playback, 2 files).
            return PelveToFragment.PelveToPagerAdapter(PelveToFragment.newInstance(201, "Truck 1", unit), unit, 201, "Truck 1").tabTypes
        }
        // The timeline command adds no tab of its own.
        assertEquals(mapOf(0 to 0, 1 to 1, 2 to 2), tabs("live", "playback", "timeline", "download"))
        // The order of the commands does not change the tab order. Playback without timeline gives
        // no playback tab, so live goes to 0 and files to 1.
        assertEquals(mapOf(0 to 0, 1 to 2), tabs("download", "live", "playback"))
        // Timeline together with playback gives the playback tab alone, at position 0.
        assertEquals(mapOf(0 to 1), tabs("timeline", "playback"))
        // No commands give no tabs.
        assertEquals(emptyMap<Int, Int>(), tabs())
    }
}
