/*
 * Drives the settings tab through AppStart. open() taps menu entry 3 when the tab is not yet
 * shown, clicks one entry by position and waits for the screen it opens. The tests read the
 * geofence list, filter the geofence groups, and change map settings in Compose. They then check
 * that the stored settings, a reopened screen and the monitoring map's view all follow. Every
 * runUntil result is asserted true, so a condition that never holds fails the test.
 */
package app.settings

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.recyclerview.widget.RecyclerView
import app.main.RootController
import app.map.MapLayers
import app.map.MapType
import app.mapflags.MapFlag
import app.mapflags.MapFlags
import app.mapsettings.MapSettingsController
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.texts
import hn.GeofenceGroupsController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.map.PlainMapView
import zones.ZonesFragment

/** The settings tab of the main shell (menu entry 3) and the screens that its entries open. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val start = AppStart()

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = start.stop()

    /** Opens the settings tab's entry at position and waits for the screen of type T that it opens. */
    private inline fun <reified T : Controller> open(position: Int): T {
        // A lambda rather than a value, so each call looks the tab's view up again; it is null
        // until the tab has been created.
        val settings = { start.find<SettingsController>()?.view as ViewGroup? }
        // The tab is entered only once; a later open after back finds it shown and goes straight
        // to the click.
        if (settings() == null) {
            assertTrue(start.runUntil { start.root is RootController })
            start.tapMenu(3)
            assertTrue(start.runUntil { settings()?.isAttachedToWindow == true })
        }
        // Entries are the direct children of the tab's view, so position is a child index.
        settings()!!.getChildAt(position).performClick()
        assertTrue(start.runUntil { start.find<T>()?.isAttached == true })
        return start.find<T>()!!
    }

    /** The texts of each row that the list shows, once it shows count rows. */
    private fun rows(list: RecyclerView, count: Int): List<List<String>> {
        // Waits for the exact count because rows are laid out after the data arrives; a list that
        // shows more rows than count never satisfies it.
        assertTrue(start.runUntil { list.childCount == count })
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    @Test
    fun geofencesAreListedWithTheUnitsInside() {
        val zones = open<ZonesFragment>(0)
        val list = zones.view!!.findViewById<RecyclerView>(com.poweriotsolutions.powernav.R.id.recyclerView)

        // Sorted by the first text so the row order does not matter; each row's second text is
        // "1".
        assertEquals(
            listOf(listOf("Berlin centre", "1"), listOf("Berlin ring", "1"), listOf("Munich depot", "1")),
            rows(list, 3).sortedBy { it.first() }
        )
    }

    @Test
    fun geofenceGroupsAreFilteredByName() {
        val groups = open<GeofenceGroupsController>(1)
        val screen = groups.view as ViewGroup
        // Child 3 of the screen is the list, and child 1 holds the filter field as its child 0.
        val list = screen.getChildAt(3) as RecyclerView
        assertEquals(listOf(listOf("Berlin"), listOf("Depots")), rows(list, 2))

        ((screen.getChildAt(1) as ViewGroup).getChildAt(0) as EditText).setText("DEP")

        // "DEP" keeping "Depots" shows that the filter ignores case.
        assertEquals(listOf(listOf("Depots")), rows(list, 1))
    }

    /** Opens the map settings and waits for the stored settings on the screen. */
    private fun openMapSettings() {
        val screen = open<MapSettingsController>(2)
        // Waits for the view model's settings before Compose is idled, so the switches show stored
        // values and not an empty state.
        assertTrue(start.runUntil { screen.viewModel.getSettings().value != null })
        compose.waitForIdle()
    }

    /** Whether the stored map settings come to hold the flag (a change is saved in the background). */
    private fun stored(flag: MapFlag) = start.runUntil { start.app.data.sessionSettings.getMapSettings()?.let { MapFlags.isSet(it, flag) } == true }

    @Test
    fun mapSettingsAreKeptWhenTheScreenIsOpenedAgain() {
        // Back closes the map settings, the tab shows again and open() clicks entry 2 anew, so the
        // screen reloads from storage.
        fun reopen() {
            start.activity.onBackPressed()
            assertTrue(start.runUntil { start.find<MapSettingsController>() == null })
            openMapSettings()
        }
        openMapSettings()
        compose.onNodeWithText("Geofences").assertIsOff().performClick()
        assertTrue(stored(MapFlag.GEO_FENCES))
        reopen()
        compose.onNodeWithText("Geofences").assertIsOn()

        compose.onNodeWithText("RESTORE DEFAULTS").performScrollTo().performClick()
        // Restore defaults must store exactly MapFlags.default(), which leaves Geofences off.
        assertTrue(start.runUntil { start.app.data.sessionSettings.getMapSettings() == MapFlags.default() })
        compose.onNodeWithText("Geofences").assertIsOff()
        compose.onNodeWithText("Traffic").performScrollTo().performClick()
        assertTrue(stored(MapFlag.TRAFFIC))
        reopen()
        // After the reopen, both changes made since the restore still hold: Geofences off and
        // Traffic on.
        compose.onNodeWithText("Geofences").assertIsOff()
        compose.onNodeWithText("Traffic").assertIsOn()
    }

    /** The map that the activity shows. */
    private fun shownMap(view: View = start.activity.window.decorView): PlainMapView? =
        view as? PlainMapView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { shownMap(group.getChildAt(it)) } }

    @Test
    fun mapSettingsReachTheMonitoringMap() {
        openMapSettings()
        compose.onNodeWithText("Geofences").performClick()
        assertTrue(stored(MapFlag.GEO_FENCES))
        compose.onNodeWithText("Google satellite").performScrollTo().performClick()
        assertTrue(start.runUntil { start.app.data.sessionSettings.getMapType() == MapLayers.GOOGLE_SATELLITE.code })

        // Menu entry 0 shows the monitoring map; shownMap searches the window's view tree for it.
        start.tapMenu(0)
        assertTrue(start.runUntil { shownMap()?.geofences()?.size == 4 })
        // The map type applied is the stored layer code wrapped in MapType.
        assertEquals(MapType(MapLayers.GOOGLE_SATELLITE.code), shownMap()!!.mapType)
    }
}
