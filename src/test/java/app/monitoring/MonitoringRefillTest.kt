package app.monitoring

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.map.BaseMapController
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.seedWithUserProperty
import com.jalberix.bravaro.presentation.texts
import com.poweriotsolutions.powernav.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.map.PlainMapView

/** A user who monitors Truck 1 alone, through MainActivity against the stand-in, on a screen where the units' panel holds all three units. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
class MonitoringRefillTest {
    private val start = AppStart(seedFile = seedWithUserProperty("m_monu", "[201]"))

    @After
    fun stop() = start.stop()

    @Test
    fun unitsPutBackIntoAnEmptiedListFollowTheServer() {
        val list = { start.find<UnitsFragment>()?.view?.findViewById<RecyclerView>(R.id.unitsRecyclerView) }
        val rows = { list()?.let { l -> (0 until l.childCount).map { l.getChildAt(it) }.filter { it.findViewById<View>(R.id.unitName) != null } }.orEmpty() }
        assertTrue(start.runUntil { rows().map { texts(it)[0] } == listOf("Truck 1") })
        // What the swipe does to the last row (SwipeToDeleteCallback.onSwiped).
        (list()!!.adapter as UnitsAdapter).removeAt(list()!!.getChildAdapterPosition(rows()[0]))

        // The emptied list takes every unit back, and the server subscribes and monitors them.
        val state = start.server.state
        assertTrue(start.runUntil { rows().map { texts(it)[0] }.sorted() == listOf("Trailer 3", "Truck 1", "Van 2") })
        assertTrue(start.runUntil { state.sessions.values.single().subscribedUnits == setOf(201L, 202L, 203L) })
        assertEquals(listOf(201L, 202L, 203L), Gson().fromJson(state.user(1)!!.properties["m_monu"], LongArray::class.java).sorted())

        // Truck 1 moves and is renamed on the server: its row and its marker follow.
        synchronized(state) {
            state.unit(201)!!.name = "Truck 1b"
            state.postUnitEvent(201, "m", JsonParser.parseString("""{"pos":{"y":52.6,"x":13.5,"t":1719993600,"s":61,"c":0}}""").asJsonObject)
            state.postUnitEvent(201, "u", JsonObject().apply { addProperty("nm", "Truck 1b") })
        }
        val map = (start.find<BaseMapController>()!!.view as ViewGroup).getChildAt(0) as PlainMapView
        assertTrue(start.runUntil { rows().any { texts(it)[0] == "Truck 1b" && "61 km/h" in texts(it)[1] } && "Truck 1b" in map.unitTitles() })
    }
}
