/*
 * Puts DatePeriodAdapter into a horizontal RecyclerView with three dates of periods 0 to 2, lays
 * the list out and clicks rows. The clicks check the listener callbacks and selectedPosition,
 * first unlocked and then after setLocked(true). The host activity is built per test instance and
 * destroyed after each test.
 */
package app.events

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import time.ZonedTime
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DatePeriodAdapterTest {
    private val screen = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = screen.get()

    @After
    fun close() {
        screen.destroy()
    }
    private val zone = TimeZone.getTimeZone("UTC")

    @Test
    fun pickingAPeriodMovesTheSelectionAndTellsTheListenerUnlessLocked() {
        val picked = mutableListOf<Int>()
        val strip = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) }
        val adapter = DatePeriodAdapter(strip, object : OnDateClickListener {
            override fun onDateClick(calendarDate: CalendarDate) {
                picked += calendarDate.period
            }
        })
        strip.adapter = adapter
        // All three dates share one time and differ only in period, which is the value the
        // listener records.
        adapter.setDates((0..2).map { CalendarDate(it, ZonedTime(1720000000, zone)) })
        // Without measure and layout no rows are bound, and findViewHolderForAdapterPosition would
        // return null.
        strip.measure(0, 0)
        strip.layout(0, 0, 1000, 200)

        val week = strip.findViewHolderForAdapterPosition(1)!!.itemView
        // Each row is a FrameLayout whose first child is a Button carrying the period label.
        assertEquals("Week", ((week as FrameLayout).getChildAt(0) as Button).text)
        week.performClick()
        assertEquals(listOf(1), picked)
        assertEquals(1, adapter.selectedPosition())

        // While locked, a click on position 2 neither calls the listener nor moves the selection
        // off 1.
        adapter.setLocked(true)
        strip.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(listOf(1), picked)
        assertEquals(1, adapter.selectedPosition())
    }
}
