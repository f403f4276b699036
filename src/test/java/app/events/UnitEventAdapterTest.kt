/*
 * Tests UnitEventAdapter in two ways. row() creates and binds a holder by hand, with no
 * RecyclerView, to read each event layout's formatted text. The tap test puts the adapter into a
 * laid-out RecyclerView, replaces the list before each tap and checks that the click reports the
 * event now at that position.
 */
package app.events

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.OnEventClickListener
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UnitEventAdapterTest {
    private val screen = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = screen.get()

    @After
    fun close() {
        screen.destroy()
    }

    /**
     * The FrameLayout is only a parent for inflation. The view type comes from getItemViewType, so
     * each event kind gets its own layout and view ids.
     */
    private fun row(adapter: UnitEventAdapter, position: Int) =
        adapter.onCreateViewHolder(FrameLayout(activity), adapter.getItemViewType(position)).also {
            adapter.onBindViewHolder(it, position)
        }.itemView

    @Test
    fun speedingAndFuelRowsShowTheirValues() {
        val adapter = UnitEventAdapter()
        // The speeding event brings its speeds as ready-made strings; the fuel event brings raw
        // numbers and userMeasure 0.
        adapter.setEvents(
            listOf(
                UnitEvent(
                    Event.STATE_SPEEDING, from = Location(52.5, 13.4, 1720000000),
                    serverTime = ServerTime(1720000000, TimeZone.getTimeZone("UTC")),
                    maxSpeedWithMetrics = "95 km/h", speedingValueWithMetrics = "15 km/h", limit = 80
                ),
                UnitEvent(Event.FUEL_CONSUMPTION, totalConsumption = 12.34, consumptionPerDistance = 8.0, userMeasure = 0)
            )
        )

        val speeding = row(adapter, 0)
        assertEquals("95 km/h", speeding.findViewById<TextView>(R.id.maxSpeed).text.toString())
        // The speeding value is shown with a "+ " prefix, and the limit 80 as the plain text "80".
        assertEquals("+ 15 km/h", speeding.findViewById<TextView>(R.id.speedingValue).text.toString())
        assertEquals("80", speeding.findViewById<TextView>(R.id.speedLimit).text.toString())

        val fuel = row(adapter, 1)
        // 12.34 is shown as "12.3 l", one decimal plus the unit, while the per-distance value 8.0
        // is shown as "8.0".
        assertEquals("12.3 l", fuel.findViewById<TextView>(R.id.fuelConsumptionValueTextView).text.toString())
        assertEquals("8.0", fuel.findViewById<TextView>(R.id.consumptionPerDistanceTextView).text.toString())
    }

    @Test
    fun aNewListsRowTakesATapAtTheIndexTappedBefore() {
        val adapter = UnitEventAdapter()
        val tapped = mutableListOf<Int?>()
        // The listener records the limit of the event it is handed, which tells which list's row
        // answered the tap.
        adapter.clickListener = object : OnEventClickListener<UnitEvent> {
            override fun onEventClick(selected: UnitEvent?, event: UnitEvent, view: View, currentPosition: Int, position: Int) {
                tapped += event.limit
            }
        }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        list.adapter = adapter
        // Each call replaces the events, lays the list out at 1000×2000 so that row 0 exists, and
        // clicks that row.
        val tapFirstRow = { limit: Int ->
            adapter.setEvents(listOf(UnitEvent(Event.STATE_SPEEDING, limit = limit)))
            list.measure(1000, 2000)
            list.layout(0, 0, 1000, 2000)
            list.getChildAt(0).performClick()
        }

        tapFirstRow(80)
        tapFirstRow(90)
        // 80 then 90: the second tap reports the event of the new list, not the one bound at the
        // first tap.
        assertEquals(listOf(80, 90), tapped)
    }
}
