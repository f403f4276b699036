/*
 * Runs the app through AppStart with a seed that sets the user's "tz" property to -36000 seconds.
 * It checks that the video screens show and request times in that zone, not in the device's.
 * page() opens menu item 5, waits for the two-unit list, clicks a row, switches the
 * PelveToFragment's pager to a tab, and returns the view of the controller of type T. The default
 * time zone is saved up front and restored in stop because one test changes it.
 */
package pelveto

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.RootController
import app.video.timeline.VideoTimelineFragment
import app.welmerix.WelmeRixFragment
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.seedWithUserProperty
import com.jalberix.bravaro.presentation.texts
import com.jalberix.bravaro.presentation.video.pelveto.playback.FullScreenPlayerController
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesFragment
import com.jalberix.bravaro.presentation.video.pelveto.files.VideoFilesController
import com.bluelinelabs.conductor.Controller
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone

/** The files and playback tabs of a user whose time zone (UTC-10) is not the device's. */
@RunWith(RobolectricTestRunner::class)
class VideoFilesTest {
    /**
     * -36000 seconds divided by 3600 is -10 hours.
     */
    private val start = AppStart(seedFile = seedWithUserProperty("tz", "-36000"))
    /**
     * Captured when the test instance is built, before any test changes the default.
     */
    private val deviceZone = TimeZone.getDefault()

    @After
    fun stop() {
        start.stop()
        TimeZone.setDefault(deviceZone)
    }

    /** The page (tab) of type T of the video unit in row. */
    private inline fun <reified T : Controller> page(row: Int, tab: Int): View {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(5)
        // takeIf gives null until both rows exist, so the wait covers the whole list.
        val list = { start.find<WelmeRixFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount == 2 } }
        assertTrue(start.runUntil { list() != null })
        list()!!.getChildAt(row).performClick()
        assertTrue(start.runUntil { start.find<PelveToFragment>()?.view != null })
        // Setting currentItem switches the tab directly, without a swipe.
        start.find<PelveToFragment>()!!.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        assertTrue(start.runUntil { start.find<T>()?.view != null })
        return start.find<T>()!!.view!!
    }

    private fun files(row: Int, tab: Int): View = page<UnitFilesFragment>(row, tab)

    @Test
    fun aFilePreviewLabelsItsTimelineInTheUsersZone() {
        // Truck 1's latest file of the day starts at 1719997200 (08:00 UTC), which its row and the
        // preview's title show at 12:00 AM in the user's zone (UTC-10 and the stand-in's summer time).
        val rows = files(0, 2).findViewById<RecyclerView>(R.id.filesRecycler)
        assertTrue(start.runUntil { rows.childCount > 0 })
        rows.getChildAt(0).performClick()
        val drawn = mutableListOf<String>()
        // A canvas that records every string it is asked to draw instead of painting it.
        val canvas = object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
        }
        val timeline = { start.find<VideoFilesController>()?.view?.findViewById<View>(R.id.timelineView) }
        // Each try clears the record and redraws the timeline; it passes once exactly one label,
        // starting "00:00:", was drawn.
        assertTrue(start.runUntil { drawn.clear(); timeline()?.draw(canvas); drawn.singleOrNull()?.startsWith("00:00:") == true })
    }

    @Test
    fun aDayWithNoFilesSaysSo() {
        // Van 2 has no files.
        val empty = files(1, 1).findViewById<TextView>(R.id.noFilesTextView)
        assertTrue(start.runUntil { empty.visibility == View.VISIBLE })
        assertEquals("No files for this day", empty.text.toString())
    }

    @Test
    fun aStartDayAndTimePickedOnADeviceInAnotherZonePlayFromThem() {
        // The server's now is Jul 3 00:46 in the user's zone (UTC-9 in summer); the device is at UTC+9.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"))
        val form = page<VideoTimelineFragment>(0, 1)
        assertTrue(start.runUntil { form.findViewById<TextView>(R.id.startTimeText).text.isNotEmpty() })
        form.findViewById<View>(R.id.startTimeText).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            updateDate(2024, Calendar.JULY, 2)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs pending main-thread work so the picked date is applied before the next dialog
        // opens.
        start.idle(0)
        form.findViewById<View>(R.id.dateText).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(22, 10)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        start.idle(0)
        form.findViewById<View>(R.id.applyButton).performClick()

        val player = { start.activity.router.backstack.last().controller as? FullScreenPlayerController }
        assertTrue(start.runUntil { player()?.view != null })
        // Jul 2 22:10 in the user's zone is Jul 3 07:10 UTC.
        assertEquals(1719990600L, start.server.state.video.playbacks.single().startTime)
        // The player's first text names the camera and the picked day.
        assertEquals("Front, Jul 2", texts(player()!!.view!!).first())
    }
}
