/*
 * Defines the presenter behind the geofence groups screen, which drives a GeofenceGroupsView,
 * tracks analytics, and shows, creates, updates, toggles and removes groups. createGroup and
 * updateGroup take a name, description, active flag and selected ids, while removeGroup and
 * toggleGroup accept a nullable id.
 */
package hn

import android.content.Context
import app.ui.AnalyticsTracker
import mvp.Presenter
import to.GeofenceModel

interface GeofenceGroupsPresenter: Presenter<GeofenceGroupsView>, AnalyticsTracker {
    /** All the geofences of the session's resources, as last loaded with the groups. */
    val geofences: List<GeofenceModel>
    fun showGroupDetails(appContext: Context, group: GeoFencesGroupModel)
    fun removeGroup(groupId: Long?)
    fun toggleGroup(groupId: Long?)
    fun createGroup(
        name: String,
        description: String,
        isActive: Boolean,
        selectedIds: List<Long>
    )

    fun updateGroup(
        group: GeoFencesGroupModel,
        name: String,
        description: String,
        isActive: Boolean,
        selectedIds: List<Long>


    )
}
