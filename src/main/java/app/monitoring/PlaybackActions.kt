package app.monitoring

import app.model.PlaybackUnit
import app.ui.ViewCallbacks

/**
 * The monitoring unit list as its presenter drives it.
 */
interface PlaybackActions : ViewCallbacks {
    /**
     * notify is true for the first batch after a refresh.
     */
    fun showUnits(units: List<PlaybackUnit>, notify: Boolean)

    fun showAddUnitsDialog()

    fun showLocationOnMap(x: Double, y: Double)

    /**
     * True while the list is loading.
     */
    fun notifyEmptyState(isEmpty: Boolean)

    fun showPromo()

    fun setRefreshing(refreshing: Boolean) = notifyEmptyState(refreshing)

    /**
     * New units can be added to the monitoring: asked with the add-units dialog.
     */
    fun showNewUnitsMessage() = showAddUnitsDialog()

    fun openExternalMap(latitude: Double, longitude: Double) = showLocationOnMap(latitude, longitude)

    /**
     * The monitoring list is the one of the hosting (web) session; the list shows it as it is.
     */
    fun setHostingMode(isHostingMode: Boolean) {}
}
