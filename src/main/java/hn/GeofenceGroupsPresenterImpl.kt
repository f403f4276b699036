/*
 * The presenter runs its work in a main-thread scope and does the network calls on IO. Every view
 * attach and every create, update or delete ends in a full reload. A failed load calls onRetry and
 * shows the previously loaded groups again. groups and geofences hold the last successful load;
 * removeGroup and toggleGroup look ids up in groups, and the controller's form reads geofences.
 * destroy cancels the scope.
 */
package hn

import android.content.Context
import app.geofences.GeoFenceApi
import app.geofences.fetchResourceZones
import app.settings.SessionSettings
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.ViewActionCallback
import to.GeofenceModel
import ui.UrlHelper

/**
 * The geofence groups of the session's resources, each with its geofences, sorted by name, and all
 * the resources' geofences (for the group form). Groups
 * are created, changed and removed with resource/update_zones_group, after which the list is
 * loaded again; toggling a group checks or unchecks it in the list.
 */
class GeofenceGroupsPresenterImpl(
    private val geoFenceApi: GeoFenceApi,
    private val sessionLocal: SessionSettings,
    private val urlHelper: UrlHelper
) : ViewActionCallback<GeofenceGroupsView>(), GeofenceGroupsPresenter {

    /**
     * Main keeps the view calls on the main thread; with SupervisorJob one failed launch does not
     * cancel the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Only removeGroup and toggleGroup read this list.
     */
    private var groups: List<GeoFencesGroupModel> = emptyList()
    /**
     * The checked ids outlive reloads and are never cleared here.
     */
    private val checkedIds = mutableSetOf<Long>()
    /**
     * Written during fetchGroups on the IO thread.
     */
    override var geofences: List<GeofenceModel> = emptyList()

    override fun onViewAttached(view: GeofenceGroupsView) {
        super.onViewAttached(view)
        // Every attach loads again.
        loadGroups()
    }

    private fun loadGroups() {
        withView { it.showProgress(true) }
        scope.launch {
            // On failure, loaded is null and the old groups are shown again; the progress bar is
            // hidden either way.
            val loaded = try {
                withContext(Dispatchers.IO) { fetchGroups() }
            } catch (e: Exception) {
                withView { it.onRetry() }
                null
            }
            loaded?.let { groups = it }
            withView { view ->
                view.showGroups(groups)
                view.showProgress(false)
            }
        }
    }

    private fun fetchGroups(): List<GeoFencesGroupModel> {
        // One request returns all resources together with their geofences and groups.
        val resources = geoFenceApi.fetchResourceZones(sessionLocal, urlHelper.getApiUrl())
        geofences = resources.flatMap { it.geoFences.orEmpty() }.map { GeofenceModel(it.id, it.name, it.resourceId, it.iconUrl) }
        return resources.flatMap { resource ->
            val geofences = resource.geoFences.orEmpty().associateBy { it.id }
            // The sort is case-insensitive, so "beta" and "Alpha" come out as Alpha, beta.
            resource.geoFenceGroups.orEmpty().map { group ->
                GeoFencesGroupModel(group.id, group.name, resource.id, group.description,
                    group.zoneIds.mapNotNull { geofences[it] }.map { GeofenceModel(it.id, it.name, it.resourceId, it.iconUrl) })
            }
        }.sortedBy { it.name.lowercase() }
    }

    /**
     * The group's geofences come from the loaded model, so no request is made here.
     */
    override fun showGroupDetails(appContext: Context, group: GeoFencesGroupModel) {
        withView { view ->
            view.showGeofences(group.geofences)
            view.setItemExpanded(group, true)
        }
    }

    /**
     * A null or unknown id does nothing; a delete sends only the three id fields.
     */
    override fun removeGroup(groupId: Long?) {
        val group = groups.find { it.id == groupId } ?: return
        updateGroup("delete", group.resourceId, group.id, null)
    }

    override fun toggleGroup(groupId: Long?) {
        val group = groups.find { it.id == groupId } ?: return
        // When add returns true the group was unchecked and is now checked. When add returns
        // false, remove returns true and its negation gives false, so the group is now unchecked.
        val checked = checkedIds.add(group.id) || !checkedIds.remove(group.id)
        withView { it.setItemChecked(group, checked) }
    }

    override fun createGroup(name: String, description: String, isActive: Boolean, selectedIds: List<Long>) {
        // A new group goes to the session's resource with id 0.
        updateGroup("create", sessionLocal.getResourceId(), 0, zoneGroupParams(name, description, isActive, selectedIds))
    }

    override fun updateGroup(group: GeoFencesGroupModel, name: String, description: String, isActive: Boolean, selectedIds: List<Long>) {
        updateGroup("update", group.resourceId, group.id, zoneGroupParams(name, description, isActive, selectedIds))
    }

    /**
     * name goes to n, description to d, isActive to f as 1 or 0, and the geofence ids to the zns
     * array.
     */
    private fun zoneGroupParams(name: String, description: String, isActive: Boolean, selectedIds: List<Long>) = JsonObject().apply {
        addProperty("n", name)
        addProperty("d", description)
        addProperty("f", if (isActive) 1 else 0)
        add("zns", JsonArray().apply { selectedIds.forEach { add(it) } })
    }

    private fun updateGroup(callMode: String, resourceId: Long, groupId: Long, fields: JsonObject?) {
        // The given fields object is extended with the request's ids and mode rather than copied.
        val params = (fields ?: JsonObject()).apply {
            addProperty("itemId", resourceId)
            addProperty("id", groupId)
            addProperty("callMode", callMode)
        }
        withView { it.showProgress(true) }
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // An exception thrown here, including one from unwrap, is caught below.
                    geoFenceApi.updateZonesGroup(urlHelper.getApiUrl(), params.toString(), resourceId, sessionLocal.sessionId).unwrap()
                }
            } catch (e: Exception) {
                withView { it.onRetry() }
            }
            // The list reloads after success and after failure alike.
            loadGroups()
        }
    }

    override fun destroy() {
        super.destroy()
        // Cancelling the scope stops running loads from reaching the view after destroy.
        scope.cancel()
    }
}
