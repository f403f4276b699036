/*
 * Tests the navigation menu through NavigationMenuPanel. show gives the panel entries, registers a
 * listener that records the ids it opens and lays the panel out at 1080×1920. tap advances the
 * clock by one second before clicking, so an earlier tap never falls within the 300 ms guard, and
 * lays the panel out again so rebound rows show the selection. The panel is built per test
 * instance. The @After resets the shared static MenuItem.profileUrl so it does not leak into other
 * tests.
 */
package app.main

import android.os.SystemClock
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.model.MenuItem
import com.jalberix.bravaro.presentation.root.NavigationMenuPanel
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * The navigation menu as the main screen uses it: the panel feeds DateMenuAdapter its entries and
 * passes its picks on.
 */
@RunWith(RobolectricTestRunner::class)
class DateMenuAdapterTest {
    private val panel = NavigationMenuPanel(ApplicationProvider.getApplicationContext())
    private val menu = panel.findViewById<RecyclerView>(R.id.navigationMenu)
    private val opened = mutableListOf<Int>()

    /**
     * Every entry uses the same label and icon; only the id tells them apart.
     */
    private fun entry(id: Int) = MenuItem(id, android.R.string.ok, android.R.drawable.ic_menu_add)

    private fun show(vararg ids: Int, selected: Int) {
        // The listener records the id and returns true.
        panel.setOnNavigationItemSelectedListener { id, _ -> opened += id; true }
        panel.setItems(ids.map { entry(it) }, selected)
        layOut()
    }

    private fun layOut() {
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        panel.layout(0, 0, 1080, 1920)
    }

    private fun tap(position: Int) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // Laying out again after the click rebinds the rows, so isSelected reads the new state.
        layOut()
    }

    private fun isSelected(position: Int) = menu.findViewHolderForAdapterPosition(position)!!.itemView.isSelected

    @After
    fun noProfileUrl() {
        MenuItem.profileUrl = ""
    }

    @Test
    fun tapOpensTheEntryAndMovesTheSelection() {
        show(0, 3, 4, selected = 0)
        assertTrue(isSelected(0))

        tap(1)

        assertEquals(listOf(3), opened)
        assertTrue(isSelected(1))
        assertFalse(isSelected(0))
    }

    @Test
    fun secondTapWithin300MsIsIgnored() {
        show(0, 3, 4, selected = 0)
        tap(1)
        // Clicked with no clock advance right after tap(1), so within 300 ms; no id is recorded.
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(3), opened)

        // Under Robolectric this moves the test clock forward 300 ms, after which the next click
        // is accepted.
        SystemClock.sleep(300)
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(3, 4), opened)
    }

    @Test
    fun profileWithWebAddressOpensWithoutTakingTheSelection() {
        // With profileUrl set, entry 7 still reaches the listener, but the selection stays on row
        // 0.
        MenuItem.profileUrl = "example.org/profile"
        show(0, 7, selected = 0)

        tap(1)

        assertEquals(listOf(7), opened)
        assertTrue(isSelected(0))
        assertFalse(isSelected(1))
    }
}
