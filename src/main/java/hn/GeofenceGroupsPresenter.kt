package hn

import android.content.Context
import app.ui.AnalyticsTracker
import mvp.Presenter

/**
 * removeGroup and toggleGroup accept a null id; updateGroup takes createGroup's fields plus the
 * group being changed.
 */
interface GeofenceGroupsPresenter: Presenter<GeofenceGroupsView>, AnalyticsTracker {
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
