/*
 * Starts the app with the user property geofence_as_address set to 1 and opens the first unit row
 * of the monitoring list. It then checks that the unit card, drawn with Compose, names the
 * geofence the unit stands in.
 */
package app.monitoring

import android.content.Context
import android.view.View
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.recyclerview.widget.RecyclerView
import app.unitmenu.UnitDetailsController
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.seedWithUserProperty
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The unit card of a user who names positions by the geofences they lie in (user property geofence_as_address). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class UnitCardGeofenceTest {
    private val start = AppStart(seedFile = seedWithUserProperty("geofence_as_address", "1"))

    /**
     * An empty Compose rule lets the test query Compose nodes inside the activity that AppStart
     * launches, without the rule setting any content itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = start.stop()

    @Test
    fun theCardNamesTheGeofenceTheUnitIsIn() {
        // Marking the sensors onboarding as seen before the click keeps the onboarding from
        // opening instead of the unit card.
        start.app.getSharedPreferences("app_pref", Context.MODE_PRIVATE).edit().putBoolean("sensors_onboarding_hidden", true).commit()
        // Finds the first list child that has a unitName view, which skips any promo card at the
        // top; it is null until the list shows a unit.
        val truck = {
            start.find<UnitsFragment>()?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView)?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.findViewById<View>(R.id.unitName) != null }
            }
        }
        assertTrue(start.runUntil { truck() != null })
        truck()!!.performClick()
        assertTrue(start.runUntil { start.find<UnitDetailsController>()?.view != null })

        // Truck 1 stands in the Berlin centre.
        assertTrue(start.runUntil { compose.onAllNodesWithText("Berlin centre", substring = true).fetchSemanticsNodes(false).isNotEmpty() })
    }
}
