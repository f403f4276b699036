package app.monitoring

import app.model.PlaybackUnit
import mvp.Presenter

/**
 * What the monitoring unit list asks of its presenter: loading, search, the header cards and the
 * row actions.
 */
interface UnitsActions : Presenter<PlaybackActions> {
    fun refresh(forceClearCaches: Boolean)

    fun observeHostingModeChanges()

    fun searchUnits(text: String?)

    fun onAddNewUnitsClicked()

    fun onClearNewUnitsClicked()

    fun openPromo()

    fun skipPromoCard()

    fun onUpdateFlagsClicked()

    /**
     * Takes the unit out of the monitoring list (a swipe).
     */
    fun toggleUnitSelection(id: Long)

    fun isReportExecuting(): Boolean

    fun sendCommand(unit: PlaybackUnit)

    fun trackUnit(unit: PlaybackUnit)

    fun reportFromMenu(listIds: List<Long>)

    fun copyCoordinates(coordinates: String)

    fun shareLocation(id: LongArray)

    fun openMaps(lat: Double?, lon: Double?)

    fun editUnit(unit: PlaybackUnit)
}
