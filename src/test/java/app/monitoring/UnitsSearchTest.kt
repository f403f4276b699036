/*
 * Tests the text filter of UnitsAdapter on a bare activity, with no-op callbacks for actions, the
 * header and list events. search starts the adapter's filter, whose result is delivered
 * asynchronously. It then polls for up to five seconds, idling the main looper every 10 ms, until
 * the adapter reports the query as applied. The test also checks that a later setUnits is filtered
 * with the same text.
 */
package app.monitoring

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.UnitsHeaderCallbacks
import app.model.PlaybackUnit
import app.widgets.UnitActionCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnitsSearchTest {
    private val screen = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = screen.get()

    @After
    fun close() {
        screen.destroy()
    }

    private val noActions = object : UnitActionCallback<PlaybackUnit> {
        override fun onAction(item: PlaybackUnit, v: View, action: Int) {}
    }
    private val noHeader = object : UnitsHeaderCallbacks {
        override fun onClearNewUnits() {}
        override fun onSkip() {}
        override fun onConfirm() {}
    }
    private val list = object : PlaybackActions {
        override fun showUnits(units: List<PlaybackUnit>, notify: Boolean) {}
        override fun showAddUnitsDialog() {}
        override fun showLocationOnMap(x: Double, y: Double) {}
        override fun notifyEmptyState(isEmpty: Boolean) {}
        override fun showPromo() {}
    }

    private fun search(adapter: UnitsAdapter, text: String) {
        adapter.filter.filter(text)
        val end = System.currentTimeMillis() + 5000
        // The loop treats adapter.query equal to text as the filter having finished. check throws
        // IllegalStateException once the five-second deadline passes.
        while (adapter.query != text) {
            check(System.currentTimeMillis() < end)
            Thread.sleep(10)
            // Filter results are posted to the main looper, which Robolectric keeps paused until
            // it is idled here.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun searchKeepsTheUnitsWhoseNameHoldsTheTextInAnyCase() {
        val adapter = UnitsAdapter(RecyclerView(activity), noActions, noHeader, list)
        adapter.setUnits(listOf(PlaybackUnit(201, "Truck 1"), PlaybackUnit(202, "Van 2"), PlaybackUnit(203, "Trailer 3")))
        assertEquals(3, adapter.itemCount)

        // "tR" matches Truck 1 and Trailer 3 whatever the case, leaving 2 of the 3 units.
        search(adapter, "tR")
        assertEquals(2, adapter.itemCount)

        // New units from a reload are searched with the same text.
        adapter.setUnits(listOf(PlaybackUnit(202, "Van 2"), PlaybackUnit(204, "Tractor 4")))
        // Of Van 2 and Tractor 4, only Tractor 4 contains "tr", so the reload leaves 1 item
        // without a new search.
        assertEquals(1, adapter.itemCount)

        // An empty query lifts the filter and shows both reloaded units.
        search(adapter, "")
        assertEquals(2, adapter.itemCount)
    }
}
