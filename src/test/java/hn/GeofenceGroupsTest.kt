/*
 * Covers geofence groups at two levels: the presenter against the API with a logged-in session,
 * and the whole app driven through its menu. Both fixtures are lazy, so each test starts only what
 * it uses. stop checks isInitialized so it never creates a fixture just to stop it. The presenter
 * test waits for the view's group names to match an expected list. The app test taps through
 * settings to the groups screen, creates a group in a dialog and reads the server's stored
 * resource.
 */
package hn

import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.geofences.GeoFenceApiImpl
import app.main.RootController
import app.settings.SettingsController
import api.HttpClient
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.presentation.seedWith
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import to.GeofenceModel
import ui.UrlHelper

@RunWith(RobolectricTestRunner::class)
class GeofenceGroupsTest {

    /**
     * Starts its own server and logs in on first use; stand delegates to it.
     */
    private val started = lazy { GeoTestSession() }
    private val stand by started

    /** The app on a seed whose resource has lost its group "Depots", so Munich depot and Hamburg port are in no group. */
    private val app = lazy {
        // Removes the first zone group of the first resource in the seed.
        AppStart(seedFile = seedWith { it["resources"].asJsonArray[0].asJsonObject["zoneGroups"].asJsonArray.remove(0) })
    }

    @After
    fun stop() {
        if (started.isInitialized()) stand.server.stop()
        if (app.isInitialized()) app.value.stop()
    }

    /**
     * Keeps only the latest group list the presenter shows.
     */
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

    /**
     * Waits until the names match exactly and in order, then returns the list that matched.
     */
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

        // Creates "Ring" with geofence id 3, which is "Berlin ring".
        presenter.createGroup("Ring", "", true, listOf(3))
        assertEquals(listOf("Berlin ring"), view.await(listOf("Berlin", "Depots", "Ring"))[2].geofences.map { it.name })

        // groups[0] is the model from before. The update renames it and keeps only geofence 1, and
        // Depots is removed by id. A single wait then confirms both changes.
        presenter.updateGroup(groups[0], "Berlin all", "", true, listOf(1))
        presenter.removeGroup(groups[1].id)
        assertEquals(listOf("Berlin centre"), view.await(listOf("Berlin all", "Ring"))[0].geofences.map { it.name })
    }

    @Test
    fun aGeofenceInNoGroupIsPutInANewGroup() {
        val start = app.value
        assertTrue(start.runUntil { start.root is RootController })
        // Menu entry 3 leads to settings, where child 1 of the settings view opens the groups
        // screen.
        start.tapMenu(3)
        assertTrue(start.runUntil { start.find<SettingsController>()?.view?.isAttachedToWindow == true })
        (start.find<SettingsController>()!!.view as ViewGroup).getChildAt(1).performClick()
        assertTrue(start.runUntil { start.find<GeofenceGroupsController>()?.isAttached == true })
        val screen = start.find<GeofenceGroupsController>()!!.view as ViewGroup
        // Child 3 is the list, which starts with one row.
        assertTrue(start.runUntil { (screen.getChildAt(3) as RecyclerView).childCount == 1 })

        (screen.getChildAt(0) as Toolbar).menu.run { performIdentifierAction(getItem(0).itemId, 0) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Exactly one checkbox is labelled "Hamburg port", and child 0 of its parent is the name
        // field.
        val port = arrayListOf<android.view.View>().also { dialog.window!!.decorView.findViewsWithText(it, "Hamburg port", android.view.View.FIND_VIEWS_WITH_TEXT) }.single() as CheckBox
        port.isChecked = true
        ((port.parent as ViewGroup).getChildAt(0) as EditText).setText("Ports")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        assertTrue(start.runUntil { (screen.getChildAt(3) as RecyclerView).childCount == 2 })
        // The server's resource 100 now holds a group "Ports" whose zns is [4].
        assertEquals("[4]", start.server.state.resource(100)!!.zoneGroups.single { it["n"].asString == "Ports" }["zns"].toString())
    }
}
