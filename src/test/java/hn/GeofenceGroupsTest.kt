package hn

import app.geofences.GeoFenceApiImpl
import api.HttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import to.GeofenceModel
import ui.UrlHelper

@RunWith(RobolectricTestRunner::class)
class GeofenceGroupsTest {

    private val started = lazy { GeoTestSession() }
    private val stand by started

    @After
    fun stop() {
        if (started.isInitialized()) stand.server.stop()
    }

    private class View : GeofenceGroupsView {
        var groups: List<GeoFencesGroupModel> = emptyList()
        override fun showProgress(inProgress: Boolean) {}
        override fun showGroups(groups: List<GeoFencesGroupModel>) {
            this.groups = groups
        }
        override fun showGeofences(geofences: List<GeofenceModel>) {}
        override fun setItemChecked(group: GeoFencesGroupModel, isChecked: Boolean) {}
        override fun setItemExpanded(group: GeoFencesGroupModel, expanded: Boolean) {}
        override fun scrollToPosition(position: Int) {}
    }

    private fun View.await(names: List<String>): List<GeoFencesGroupModel> {
        awaitMain { groups.map { it.name } == names }
        return groups
    }

    @Test
    fun groupsWithTheirGeofencesAreCreatedUpdatedAndRemoved() {
        val presenter = GeofenceGroupsPresenterImpl(GeoFenceApiImpl(HttpClient()), stand.session, UrlHelper())
        val view = View()
        presenter.attachView(view)

        val groups = view.await(listOf("Berlin", "Depots"))
        assertEquals(listOf("Munich depot", "Hamburg port"), groups[1].geofences.map { it.name })

        presenter.createGroup("Ring", "", true, listOf(3))
        assertEquals(listOf("Berlin ring"), view.await(listOf("Berlin", "Depots", "Ring"))[2].geofences.map { it.name })

        presenter.updateGroup(groups[0], "Berlin all", "", true, listOf(1))
        presenter.removeGroup(groups[1].id)
        assertEquals(listOf("Berlin centre"), view.await(listOf("Berlin all", "Ring"))[0].geofences.map { it.name })
    }
}
