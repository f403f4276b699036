package app.unitmenu

import app.ui.AnalyticsTracker
import app.model.PlaybackUnit
import mvp.Presenter

interface UnitMenuContract : Presenter<UnitMenuView>, AnalyticsTracker {

    fun loadInfoTab()

    fun loadUnit(unitId: Long)

    fun initUnit(unitId: Long)

    fun showSensorsChart(severOidWithTemp: String)

    fun sendCommand(unit: PlaybackUnit)

    fun trackUnit(unit: PlaybackUnit)

    fun copyCoordinates(coordinates: String)

    fun onUnitUpdateRequested()

    fun shareLocation(unitId: LongArray)

    /**
     * The presenter logs index 0 as the info tab and any other index as history.
     */
    fun onUnitTabSelected(open: Int)

    fun laterSensorsFeedback()

    fun reportUnits(unitists: MutableList<Long>)

    fun updateReportState()

    fun openMaps(lat: Double?, lng: Double?)

    /**
     * Overrides cannot redeclare this default, so callers through any implementation get false
     * when they omit it.
     */
    fun saveUnitDetailsTab(tabButtonId: Int, itemId: Int, previousTab: Boolean = false)

    fun editUnit(unit: PlaybackUnit)

    fun onSensorsClick()

    fun canShowSensorsFeedback(): Boolean

    fun dismissSensorsFeedbackForever()

    fun trackEvent(name: String)

    fun openUnitDetails()
}
