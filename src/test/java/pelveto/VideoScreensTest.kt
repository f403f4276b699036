package pelveto

import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.RootController
import com.google.gson.JsonObject
import app.model.PlaybackUnit
import app.welmerix.WelmeRixFragment
import com.jalberix.bravaro.presentation.AppStart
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
    private val start = AppStart()

    @After
    fun stop() = start.stop()

    @Test
    fun unitsWithVideoAreListedSearchedAndOpenTheirVideo() {
        // Truck 1 and Van 2 have cameras; Trailer 3 has none.
        start.server.state.units.filter { it.id != 203L }.forEach { it.videoSettings = JsonObject() }
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(7)
        assertTrue(start.runUntil { start.find<WelmeRixFragment>()?.view != null })
        // The shell activates its tab (MainView.setBusy goes to the tab on top), which loads the units.
        (start.root as RootController).setBusy(true)
        val view = start.find<WelmeRixFragment>()!!.view!!
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        val names = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.nameView).text.toString() } }
        assertTrue(start.runUntil { names() == listOf("Truck 1", "Van 2") })

        val search = view.findViewById<SearchView>(R.id.searchView)
        (0 until search.childCount).map { search.getChildAt(it) }.filterIsInstance<EditText>().single().setText("van")
        assertTrue(start.runUntil { names() == listOf("Van 2") })

        list.getChildAt(0).performClick()
        assertTrue(start.runUntil { start.activity.router.backstack.last().controller is PelveToFragment })
        assertEquals(202L, start.activity.router.backstack.last().controller.args.getLong("UnitId"))
        assertEquals("the unit the playback reads", 202L, start.app.data.sessionRepository.getSelectedUnit())
    }

    @Test
    fun videoTabsFollowTheUnitsCommands() {
        fun tabs(vararg commands: String): Map<Int, Int> {
            val unit = PlaybackUnit(201, "Truck 1", videoCommands = commands.map { "_video_$it" })
            return PelveToFragment.PelveToPagerAdapter(PelveToFragment.newInstance(201, "Truck 1", unit), unit, 201, "Truck 1").tabTypes
        }
        assertEquals(mapOf(0 to 0, 1 to 1, 2 to 2), tabs("live", "playback", "timeline", "download"))
        assertEquals(mapOf(0 to 0, 1 to 2), tabs("download", "live", "playback"))
        assertEquals(mapOf(0 to 1), tabs("timeline", "playback"))
        assertEquals(emptyMap<Int, Int>(), tabs())
    }
}
