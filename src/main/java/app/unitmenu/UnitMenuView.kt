package app.unitmenu

import app.ui.ViewCallbacks
import app.model.PlaybackUnit

interface UnitMenuView : ViewCallbacks {
    /**
     * Gets the stored tab pair, or 0 and 1 when loading it fails.
     */
    fun setTabRange(start: Int, end: Int)
    fun setReportEnabled(isReportEnabled: Boolean)
    fun showUnits(units: List<PlaybackUnit>)
    fun showUnit(unit: PlaybackUnit)
    fun showMap(lat: Double, lng: Double)
}
