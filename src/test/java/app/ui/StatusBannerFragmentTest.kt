/*
 * Hosts StatusBannerFragment as the root of a Conductor router in a plain activity and checks its
 * error banner. A message sent while the banner is visible is ignored, unless force is passed,
 * which replaces the text. The banner then hides by itself. The main looper's clock is advanced by
 * hand on both sides of three seconds to find that edge.
 */
package app.ui

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import com.poweriotsolutions.powernav.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StatusBannerFragmentTest {

    @Test
    fun anErrorStaysThreeSecondsAndHidesLaterErrorsUnlessForced() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val banner = StatusBannerFragment()
        Conductor.attachRouter(activity, container, null).setRoot(RouterTransaction.with(banner))
        // Lets the router attach the controller and inflate its view before the views are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle()
        val layout = banner.view!!.findViewById<View>(R.id.errorLayout)
        val text = banner.view!!.findViewById<TextView>(R.id.errorText)

        banner.showErrorMessage("No route")
        // Dropped: the banner is already showing "No route".
        banner.showErrorMessage("Ignored")
        assertEquals(View.VISIBLE to "No route", layout.visibility to text.text.toString())

        banner.showErrorMessage("Forced", force = true)
        assertEquals("Forced", text.text.toString())

        // No time passes between the three calls. Visible at 2900 ms and gone at 3100 ms brackets
        // a three-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(View.VISIBLE, layout.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(View.GONE, layout.visibility)
    }
}
