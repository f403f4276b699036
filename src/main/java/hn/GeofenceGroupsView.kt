/*
 * Lists the screen operations a presenter can call: progress, group and geofence lists, per-group
 * checked and expanded state, and scrolling.
 */
package hn

import app.ui.ViewCallbacks
import to.GeofenceModel

interface GeofenceGroupsView: ViewCallbacks {
    fun showProgress(inProgress: Boolean)
    fun showGroups(groups: List<GeoFencesGroupModel>)
    fun showGeofences(geofences: List<GeofenceModel>)
    fun setItemChecked(group: GeoFencesGroupModel, isChecked: Boolean)
    fun setItemExpanded(group: GeoFencesGroupModel, expanded: Boolean)
    fun scrollToPosition(position: Int)
}
