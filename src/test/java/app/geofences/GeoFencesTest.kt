/*
 * Checks geofence data against a DataGraph logged in to the test server. The tests cover the
 * dashboard's zones with the units inside them, the GetGeoFences stream for one position, and
 * ObjectSelectPresenter's lists of geofences and geofence groups for report templates. graph.run
 * executes a use case, graph.io runs repository calls, and awaitMain polls a condition until it
 * holds.
 */
package app.geofences

import app.interactor.GetGeoFences
import app.interactor.ItemStatePolling
import app.interactor.PostAnalyticsEventInteractor
import app.reports.ItemModel
import app.reports.ItemType2
import app.reports.ObjectSelectPresenter
import app.reports.ObjectSelectView
import app.reports.ObjectTemplate
import com.google.gson.JsonObject
import com.jalberix.bravaro.domain.entities.Position
import dashboard.GetDashboardGeoFences
import hn.awaitMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import local.DataGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import result.AssignmentResult

@RunWith(RobolectricTestRunner::class)
class GeoFencesTest {

    private val graph = DataGraph()

    @After
    fun stop() = graph.stop()

    @Test
    fun geofencesAreListedWithTheUnitsInsideSortedByCount() {
        // Van 2 drives from Munich to the north of Berlin: inside the Berlin ring, outside the centre.
        graph.server.state.unit(202)!!.position = JsonObject().apply {
            addProperty("y", 52.6); addProperty("x", 13.4); addProperty("t", 1719999000); addProperty("s", 0); addProperty("c", 0)
        }
        graph.login()
        // The geofences screen listens to unit states; only units with a state are counted.
        val polling = ItemStatePolling(graph.data.groupRepository)
        graph.run(polling.configure(true))
        awaitMain { graph.io { graph.data.unitRepository.getUnitStates() }.size == 3 }
        graph.run(polling.configure(false))

        val zones = graph.run(GetDashboardGeoFences(graph.data.geoFenceRepository, graph.data.unitRepository))
        // Each zone is paired with the names of its units and sorted by count, so the centre (1
        // unit) comes before the ring (2). Only these two zones are expected in the result.
        val counts = zones.map { (geoFence, units) -> geoFence.name to units.map { it.first.name } }.sortedBy { it.second.size }

        assertEquals(listOf("Berlin centre" to listOf("Truck 1"), "Berlin ring" to listOf("Truck 1", "Van 2")), counts)
    }

    @Test
    fun geofencesAtAPositionAreLookedUpOnceAndThenNamed() {
        graph.login()
        val useCase = GetGeoFences(graph.data.geoFenceRepository, graph.data.unitRepository)
        val truck = Position(52.52, 13.405, 1719990000)

        // The first ask starts the lookup for the resources and answers Disabled until it is kept.
        assertEquals(AssignmentResult.Disabled, runBlocking { useCase.streamGeoFences(truck).first() }.fold({ it }, { null }))
        // The same position asked again now yields the list, and its names are taken.
        val names = runBlocking { useCase.streamGeoFences(truck).first() }.fold({ null }, { list -> list.map { it.name } })

        assertEquals(listOf("Berlin centre", "Berlin ring"), names)
    }

    /**
     * showEmptyState records an empty list, so a wait for items ends whether or not anything was
     * found.
     */
    private class View : ObjectSelectView {
        var items: List<ItemModel>? = null
        override fun showEmptyState() {
            items = emptyList()
        }
        override fun showItems(items: List<ItemModel>) {
            this.items = items
        }
        override fun onRefresh() {}
    }

    @Test
    fun reportObjectsOfGeofenceKindsComeFromTheResources() {
        graph.login()
        val presenter = ObjectSelectPresenter(
            graph.data.unitRepository, graph.data.geoFenceRepository, PostAnalyticsEventInteractor(graph.data.analyticsRepository)
        )
        val view = View()
        presenter.attachView(view)

        // Template for resource 100 with the GEOFENCES kind. The expected names come back in
        // alphabetical order.
        presenter.loadItems(ObjectTemplate(21, "Zones", 100, ItemType2.GEOFENCES), null)
        awaitMain { view.items != null }
        assertEquals(listOf("Berlin centre", "Berlin ring", "Hamburg port", "Munich depot"), view.items!!.map { it.name })

        // Cleared so that the next wait sees the groups load and not the previous result.
        view.items = null
        presenter.loadItems(ObjectTemplate(22, "Zone groups", 100, ItemType2.GEOFENCES_GROUPS), null)
        awaitMain { view.items != null }
        // Each group is expected with parentId 100, the resource id of the template.
        assertEquals(listOf("Berlin" to 100L, "Depots" to 100L), view.items!!.map { it.name to it.parentId })
    }
}
