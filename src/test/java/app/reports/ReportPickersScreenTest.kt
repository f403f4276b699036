/*
 * Drives the reports tab of the running app. Tapping the tab's first row opens the template picker
 * and tapping its second row opens the object picker. The test picks an entry by its text and
 * checks that the ReportFragment holds the choice. A second test types a query that no template
 * matches and checks the picker's empty state. pick works on whichever controller is on top of the
 * tab router's backstack, and it waits until the ReportFragment is back on top.
 */
package app.reports

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.RootController
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.texts
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reports tab of the main shell: its two pickers hand the choice back to the tab. */
@RunWith(RobolectricTestRunner::class)
class ReportPickersScreenTest {
    private val start = AppStart()

    @After
    fun stop() = start.stop()

    /** Taps the row of the picker on top of the tab that shows name, once the picker lists it. */
    private fun pick(name: String) {
        // The root's first child router holds the tabs, and pickers are pushed onto its backstack
        // above the reports tab.
        val tab = (start.root as RootController).childRouters.first()
        // Scans the visible list rows of the top controller for one whose texts contain name; the
        // result is null until the picker has loaded that row.
        val row = { tab.backstack.last().controller.view?.findViewById<RecyclerView>(R.id.recyclerView)?.let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { name in texts(it) }
        } }
        assertTrue(start.runUntil { row() != null })
        row()!!.performClick()
        assertTrue(start.runUntil { tab.backstack.last().controller is ReportFragment })
    }

    @Test
    fun pickedTemplateAndObjectComeBackToTheReportsTab() {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(1)
        assertTrue(start.runUntil { start.find<ReportFragment>()?.view != null })
        val reports = start.find<ReportFragment>()!!
        val rows = reports.view as ViewGroup

        rows.getChildAt(0).performClick()
        pick("Trips")
        // The template picker hands back the template named Trips.
        assertEquals("Trips", reports.template?.name)

        rows.getChildAt(1).performClick()
        pick("Van 2")
        // iconUrl is cleared before comparing, so the check covers Van 2's id 202, its UNITS type
        // and its name.
        assertEquals(ItemModel(202, 0, ItemType2.UNITS, null, null, "Van 2"), reports.item?.copy(iconUrl = null))
        assertTrue(texts(reports.view!!).any { "Van 2" in it })
    }

    @Test
    fun aTemplateSearchWithNoMatchShowsTheEmptyState() {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(1)
        assertTrue(start.runUntil { start.find<ReportFragment>()?.view != null })
        (start.find<ReportFragment>()!!.view as ViewGroup).getChildAt(0).performClick()
        val picker = { start.find<TemplatePickerFragment<*>>()?.view }
        // Three visible rows show that the templates have loaded before the search text is typed.
        assertTrue(start.runUntil { picker()?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount == 3 })

        (picker()!!.findViewById<ViewGroup>(R.id.searchView).getChildAt(0) as EditText).setText("nothing like it")

        val empty = picker()!!.findViewById<TextView>(R.id.noTemplatesTextView)
        assertTrue(start.runUntil { empty.isShown })
        assertEquals("No templates", empty.text.toString())
        // The adapter itself holds no item, not only the visible rows.
        assertEquals(0, picker()!!.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
