package pelveto

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.RootController
import app.welmerix.WelmeRixFragment
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.seedWithUserProperty
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesFragment
import com.jalberix.bravaro.presentation.video.pelveto.files.VideoFilesController
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The files tab of a user whose time zone (UTC-10) is not the device's. */
@RunWith(RobolectricTestRunner::class)
class VideoFilesTest {
    private val start = AppStart(seedFile = seedWithUserProperty("tz", "-36000"))

    @After
    fun stop() = start.stop()

    /** The files tab (tab) of the video unit in row. */
    private fun files(row: Int, tab: Int): View {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(5)
        val list = { start.find<WelmeRixFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.takeIf { it.childCount == 2 } }
        assertTrue(start.runUntil { list() != null })
        list()!!.getChildAt(row).performClick()
        assertTrue(start.runUntil { start.find<PelveToFragment>()?.view != null })
        start.find<PelveToFragment>()!!.view!!.findViewById<ViewPager>(R.id.viewPager).currentItem = tab
        assertTrue(start.runUntil { start.find<UnitFilesFragment>()?.view != null })
        return start.find<UnitFilesFragment>()!!.view!!
    }

    @Test
    fun aFilePreviewLabelsItsTimelineInTheUsersZone() {
        // Truck 1's latest file of the day starts at 1719997200 (08:00 UTC), which its row and the
        // preview's title show at 12:00 AM in the user's zone (UTC-10 and the stand-in's summer time).
        val rows = files(0, 2).findViewById<RecyclerView>(R.id.filesRecycler)
        assertTrue(start.runUntil { rows.childCount > 0 })
        rows.getChildAt(0).performClick()
        val drawn = mutableListOf<String>()
        val canvas = object : Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
        }
        val timeline = { start.find<VideoFilesController>()?.view?.findViewById<View>(R.id.timelineView) }
        assertTrue(start.runUntil { drawn.clear(); timeline()?.draw(canvas); drawn.singleOrNull()?.startsWith("00:00:") == true })
    }

    @Test
    fun aDayWithNoFilesSaysSo() {
        // Van 2 has no files.
        val empty = files(1, 1).findViewById<TextView>(R.id.noFilesTextView)
        assertTrue(start.runUntil { empty.visibility == View.VISIBLE })
        assertEquals("No files for this day", empty.text.toString())
    }
}
