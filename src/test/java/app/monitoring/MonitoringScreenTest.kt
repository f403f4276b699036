package app.monitoring

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.RootController
import app.map.BaseMapController
import app.notifications2.NotificationsController
import app.reports.ReportFragment
import app.onboarding.SensorsOnboardingController
import app.unitmenu.UnitDetailsController
import com.google.gson.JsonObject
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.texts
import com.poweriotsolutions.powernav.R
import drivers.AssignDriverController
import info.UnitInfoController
import io.MonitoringController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import standin.map.PlainMapView

/** The main shell and its monitoring tab, through MainActivity against the stand-in, on a screen where the units' panel holds both units. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class MonitoringScreenTest {
    private val start = AppStart()

    @After
    fun stop() = start.stop()

    /** The monitored units' list, once it shows them. */
    private fun unitsList(): RecyclerView {
        lateinit var list: RecyclerView
        assertTrue(start.runUntil {
            start.find<UnitsFragment>()?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView)
                ?.takeIf { it.adapter != null && unitRows(it).isNotEmpty() }?.also { list = it } != null
        })
        return list
    }

    /** The rows of units that the panel shows (the list may start with a promo card). */
    private fun unitRows(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.unitName) != null }

    @Test
    fun menuEntriesOpenTheirTabs() {
        assertTrue(start.runUntil { start.root is RootController })
        val tabs = (start.root as RootController).childRouters.first()
        assertTrue(start.runUntil { tabs.backstack.firstOrNull()?.controller is MonitoringController })

        start.tapMenu(1)
        assertTrue(start.runUntil { tabs.backstack.firstOrNull()?.controller is ReportFragment })
        start.tapMenu(2)
        assertTrue(start.runUntil { tabs.backstack.firstOrNull()?.controller is NotificationsController })
    }

    @Test
    fun monitoredUnitsAreListedAndOpenTheirDetails() {
        val list = unitsList()
        val names = { unitRows(list).map { it.findViewById<TextView>(R.id.unitName).text.toString() } }
        assertTrue(start.runUntil { names() == listOf("Truck 1", "Van 2") })
        // The last message's time shows in the session's zone (tz 3600, summer time at the server's time), as the history.
        assertEquals(listOf("Truck 1", "42 km/h · Nov 15, 2023 12:13 AM"), texts(unitRows(list)[0]))

        // The sensors onboarding was seen before, so the details stay open.
        start.app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("sensors_onboarding_hidden", true).commit()
        unitRows(list)[0].performClick()
        assertTrue(start.runUntil { start.find<UnitDetailsController>()?.view != null })
        // The info page shows the unit's sensors with the values from the server.
        assertTrue(start.runUntil { texts(start.find<UnitDetailsController>()!!.view!!).any { "Fuel level: 38.5 l" in it } })
    }

    @Test
    fun theSensorsOnboardingOfARecreatedActivityIsBuiltOnIt() {
        unitRows(unitsList())[0].performClick()
        assertTrue(start.runUntil { start.find<SensorsOnboardingController>()?.view != null })
        start.recreate()
        assertTrue(start.runUntil { start.find<SensorsOnboardingController>()?.view?.context === start.activity })
    }

    @Test
    fun backToMonitoringAfterAnotherTabListsTheUnits() {
        unitsList()
        start.tapMenu(1)
        assertTrue(start.runUntil { start.find<ReportFragment>()?.isAttached == true })
        start.tapMenu(0)

        val list = unitsList()
        assertTrue(start.runUntil { unitRows(list).map { it.findViewById<TextView>(R.id.unitName).text.toString() } == listOf("Truck 1", "Van 2") })
    }

    /** The "Unit actions" button of the open card's info page, once it is in view. */
    private fun unitActions(): View {
        assertTrue(start.runUntil { start.find<UnitInfoController>()?.view?.isAttachedToWindow == true })
        return ((start.find<UnitInfoController>()!!.view as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0)
    }

    @Test
    fun monitoringTappedWithACardOpenShowsTheTab() {
        start.app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("sensors_onboarding_hidden", true).commit()
        unitRows(unitsList())[0].performClick()
        // The assign-driver screen opens over the shell and closes; the card keeps its actions.
        // The actions open once the card has loaded its unit.
        assertTrue(start.runUntil { unitActions().performClick(); ShadowPopupMenu.getLatestPopupMenu() != null })
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.itemAssignDriver, 0)
        assertTrue(start.runUntil { start.find<AssignDriverController>()?.view != null })
        start.activity.onBackPressed()
        assertTrue(start.runUntil { start.find<AssignDriverController>() == null })
        assertEquals("Unit actions", (unitActions() as TextView).text.toString())

        start.tapMenu(0)
        assertTrue(start.runUntil { start.find<MonitoringController>()?.isAttached == true && start.find<UnitDetailsController>()?.isAttached == true })
        // The restored card keeps the menu hidden.
        assertFalse(menu().isShown)
        // Back closes the card: the units are listed, and a row opens its card again.
        start.activity.onBackPressed()
        assertTrue(start.runUntil { start.find<UnitDetailsController>() == null })
        unitRows(unitsList())[1].performClick()
        assertTrue(start.runUntil { start.find<UnitDetailsController>()?.isAttached == true })
    }

    private fun menu() = start.activity.findViewById<View>(R.id.navigationMenu)

    @Test
    fun listOfARecreatedActivityFollowsTheServer() {
        unitsList()
        // With the promo card skipped, Truck 1 leads the list even in a low panel.
        start.app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("promo_customizable_unit_card_skipped", true).commit()
        start.recreate()
        val list = unitsList()

        // Truck 1 is renamed on the server: the list of the recreated activity follows.
        val state = start.server.state
        synchronized(state) {
            state.unit(201)!!.name = "Truck 1b"
            state.postUnitEvent(201, "u", JsonObject().apply { addProperty("nm", "Truck 1b") })
        }
        assertTrue(start.runUntil { unitRows(list).any { texts(it)[0] == "Truck 1b" } })
    }

    @Test
    fun closedCardBringsBackTheMenuAndAllUnitsOnTheMap() {
        start.app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("sensors_onboarding_hidden", true).commit()
        val menuHeight = menu().height
        unitRows(unitsList())[0].performClick()
        assertTrue(start.runUntil { start.find<UnitDetailsController>()?.isAttached == true && !menu().isShown })

        start.activity.onBackPressed()
        assertTrue(start.runUntil { start.find<UnitDetailsController>() == null })
        val map = (start.find<BaseMapController>()!!.view as ViewGroup).getChildAt(0) as PlainMapView
        // Seconds later the menu shows whole, as before, and the map holds both units.
        start.idle(5000)
        assertTrue(menu().isShown && menu().height == menuHeight)
        assertEquals(listOf("Truck 1", "Van 2"), map.unitTitles().sortedBy { it })
        // Each marker (24 dp) lies whole inside the map above the units' panel.
        val panelTop = IntArray(2).also { start.activity.findViewById<View>(R.id.slidingUpPanel).getLocationOnScreen(it) }[1] -
            IntArray(2).also { map.getLocationOnScreen(it) }[1]
        val half = 12 * map.resources.displayMetrics.density
        assertTrue(map.unitPoints().toString(), map.unitPoints().all { it.x - half >= 0 && it.x + half <= map.width && it.y - half >= 0 && it.y + half <= panelTop })
    }

    @Test
    fun swipedUnitLeavesTheMonitoring() {
        val list = unitsList()
        // What the swipe does to the row (SwipeToDeleteCallback.onSwiped).
        (list.adapter as UnitsAdapter).removeAt(list.getChildAdapterPosition(unitRows(list)[0]))

        val monitored = { runBlocking(Dispatchers.IO) { start.app.data.sessionRepository.getFavoriteUnits(false, false) } }
        assertTrue(start.runUntil { monitored() == listOf(202L) })
        // The server is told: the monitored list property and the unit's event subscription.
        assertTrue(start.runUntil { start.server.state.user(1)!!.properties["m_monu"] == "[202]" })
        assertTrue(201L !in start.server.state.sessions.values.single().subscribedUnits)
        assertTrue(start.runUntil { unitRows(list).map { it.findViewById<TextView>(R.id.unitName).text.toString() } == listOf("Van 2") })
    }

    @Test
    fun copiedCoordinatesReachTheClipboard() {
        val list = unitsList()
        unitRows(list)[0].findViewById<View>(R.id.unitMenu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.copyCoordinates, 0)

        val clipboard = start.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("52.5200000, 13.4050000", clipboard.primaryClip!!.getItemAt(0).text)
    }

    /** Truck 1's assign-driver screen, opened from its row menu; its list of drivers, once both are shown. */
    private fun openTruck1Drivers(): () -> ViewGroup? {
        unitRows(unitsList())[0].findViewById<View>(R.id.unitMenu).performClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.itemAssignDriver, 0)
        val drivers = { (start.find<AssignDriverController>()?.view as ViewGroup?)?.getChildAt(0) as ViewGroup? }
        assertTrue(start.runUntil { drivers()?.childCount == 2 })
        return drivers
    }

    @Test
    fun aDriverPickedFromTheRowMenuIsBoundToTheUnit() {
        val drivers = openTruck1Drivers()
        val rows = (0 until 2).map { drivers()!!.getChildAt(it) as CheckedTextView }
        // Bob drives Van 2, not Truck 1.
        assertEquals(listOf("Ann Driver" to false, "Bob Driver" to false), rows.map { it.text.toString() to it.isChecked })
        rows[0].performClick()

        assertTrue(start.runUntil { start.find<AssignDriverController>() == null })
        assertEquals(201L, start.server.state.resource(100)!!.drivers.first { it.name == "Ann Driver" }.unitId)
    }

    @Test
    fun aDriverTheServerRefusesLeavesTheAssignScreenOpen() {
        val drivers = openTruck1Drivers()
        // Ann was deleted on the server meanwhile, so it refuses to bind her.
        synchronized(start.server.state) { start.server.state.resource(100)!!.drivers.removeAll { it.name == "Ann Driver" } }
        drivers()!!.getChildAt(0).performClick()

        assertTrue(start.runUntil { "resource/bind_unit_driver" in start.server.calls })
        assertFalse(start.runUntil(1000) { start.find<AssignDriverController>() == null })
    }
}
