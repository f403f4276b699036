/*
 * Tests how track event markers are clustered on a BaseMapController in track-map mode, inside a
 * Robolectric activity with native graphics. The first test hosts the controller in a Conductor
 * router, shows four markers and fits the camera to bounds that hold them all. It then taps screen
 * points computed from coordinates until the click listener answers. The three nearby events must
 * come back as one Cluster in their original order, and the distant one as its own
 * TrackMapEventMarker. The second test renders icons through TrackClusterIconGenerator and samples
 * one pixel to check the count cap and the warning colour.
 */
package map.cluster

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.map.BaseMapController
import app.map.MapElementClickListener
import app.map.MapView
import app.map.objects.GeoPoint
import app.map.objects.TrackBounds
import app.model.EventType
import com.bluelinelabs.conductor.Conductor
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.UnitEvent
import entities.TrackMapEventMarker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TrackEventClusteringTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The event carries the type's code, a start location and, only when a trigger is given, the
     * trigger's value.
     */
    private fun event(type: EventType, latitude: Double, longitude: Double, trigger: TriggerType? = null) =
        UnitEvent(type = type.code, from = Location(latitude, longitude), triggerType = trigger?.value)

    @Test
    fun nearEventsOfATrackMergeIntoOneClusterAndFarOnesStayApart() {
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val router = Conductor.attachRouter(activity, container, null)
        val controller = BaseMapController(false, isTrackMap = true)
        router.setRoot(RouterTransaction.with(controller))
        // Lets the router attach the controller and build its view before any marker or listener
        // is set.
        shadowOf(Looper.getMainLooper()).idle()
        val clicked = mutableListOf<Any?>()
        controller.setEventListener(object : MapElementClickListener {
            override fun onMapElementClick(element: Any?) {
                clicked.add(element)
            }
        })

        // These three differ by at most 0.0005 degrees, a few tens of metres, while the fourth
        // lies 0.3 degrees (about 33 km) further north.
        val near = listOf(
            event(EventType.PARKING, 53.9000, 27.5600),
            event(EventType.SPEEDING, 53.9003, 27.5604),
            event(EventType.FUELING, 53.8998, 27.5597)
        )
        val far = event(EventType.PARKING, 54.2, 27.9)
        // The non-null assertion makes the test fail as soon as any event gets no marker.
        controller.showEventMarkers((near + far).map { controller.createEventMarker(it)!! })
        controller.setMapBoundsEnabled(true)
        // The bounds span latitudes 53.85 to 54.25 and longitudes 27.5 to 27.95, so all four
        // markers are inside the view.
        controller.moveCameraToBounds(TrackBounds(GeoPoint(53.85, 27.5), GeoPoint(54.25, 27.95)), 0)

        val map = findMap(container)!!
        tapUntilClicked(map, 53.9000, 27.5600, clicked)
        // single() also fails if one tap reached more than one element.
        val cluster = clicked.single() as Cluster<*>
        assertEquals(near, cluster.markers.map { it.event })

        clicked.clear()
        tapUntilClicked(map, far.from!!.latitude, far.from!!.longitude, clicked)
        assertSame(far, (clicked.single() as TrackMapEventMarker).event)
    }

    @Test
    fun clusterBadgeCapsTheCountAndWarnsForAlarmingEvents() {
        val icons = TrackClusterIconGenerator<TrackMapEventMarker>(activity)
        fun cluster(vararg events: UnitEvent) =
            Cluster(0.0, 0.0, events.map { TrackMapEventMarker(it, 0.0, 0.0) }.toMutableList())
        fun clusterOf(count: Int) = cluster(*Array(count) { event(EventType.PARKING, 0.0, 0.0) })
        // The pixel at (24, 6) is read as the badge's background colour.
        fun background(cluster: Cluster<TrackMapEventMarker>) = icons.getClusterIcon(cluster).getPixel(24, 6)

        // Counts of 150 and 100 give the same bitmap while 99 does not, so 100 and above share one
        // capped badge.
        assertTrue(icons.getClusterIcon(clusterOf(150)).sameAs(icons.getClusterIcon(clusterOf(100))))
        assertFalse(icons.getClusterIcon(clusterOf(99)).sameAs(icons.getClusterIcon(clusterOf(100))))

        val regular = background(clusterOf(2))
        assertEquals(Color.rgb(0x19, 0x76, 0xd2), regular)
        val parking = event(EventType.PARKING, 0.0, 0.0)
        val warnings = listOf(
            event(EventType.SPEEDING, 0.0, 0.0),
            event(EventType.THEFT, 0.0, 0.0),
            event(EventType.REGISTERED_EVENT, 0.0, 0.0, TriggerType.AVL_TRIGGER_ALARM),
            event(EventType.REGISTERED_EVENT, 0.0, 0.0, TriggerType.AVL_TRIGGER_OUTAGE),
            event(EventType.REGISTERED_EVENT, 0.0, 0.0, TriggerType.AVL_TRIGGER_SPEED_GIS)
        )
        // Each of these beside a parking event must turn the background red (0xd32f2f): speeding,
        // theft, and registered events with the alarm, outage or GIS speed trigger.
        warnings.forEach { assertEquals(Color.rgb(0xd3, 0x2f, 0x2f), background(cluster(parking, it))) }
        val driverChange = event(EventType.REGISTERED_EVENT, 0.0, 0.0, TriggerType.AVL_TRIGGER_DRIVER)
        // A driver-change trigger is not among them, so the cluster keeps the regular blue.
        assertEquals(regular, background(cluster(parking, driverChange)))
    }

    /**
     * Depth-first search that returns the first MapView in the hierarchy, or null if there is
     * none.
     */
    private fun findMap(view: View): View? = when (view) {
        is MapView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findMap(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Markers come from background clustering 300 ms after they are set, so the tap is repeated,
     * for up to 20 s, until something answers.
     */
    private fun tapUntilClicked(map: View, latitude: Double, longitude: Double, clicked: List<Any?>) {
        // 400 tries, each with a 50 ms sleep, give the 20 s limit.
        repeat(400) {
            if (clicked.isNotEmpty()) return
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            // The point is recomputed on every try, so any change of the camera between tries is
            // followed.
            val point = (map as MapView).toScreenPoint(latitude, longitude)
            // A down followed by an up at the same point makes up one tap.
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
                map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, point.x.toFloat(), point.y.toFloat(), 0))
            }
        }
    }
}
