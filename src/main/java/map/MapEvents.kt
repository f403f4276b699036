package map

import app.ui.ControllerEvent
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout

/**
 * What the unit details card tells the monitoring map and its sheet.
 */
sealed interface MapEvents : ControllerEvent {
    /** The details card is to redraw its pages. */
    data object RefreshUnitDetails : MapEvents

    /** The unit's sensors were shown on the info page. */
    data object SensorsShown : MapEvents

    data object CollapseSheet : MapEvents

    data class UnitTabChanged(val unitId: Long, val tab: Int) : MapEvents

    /** The height the sheet keeps when closed; null gives back the default. */
    data class SetSheetHeight(val heightPx: Int?) : MapEvents

    data class SetSheetState(val state: SlidingUpLayout.PanelState) : MapEvents

    /** An event of the unit's history was picked (null: none); interval is its day, in ms. */
    data class ShowUnitEvent(val event: UnitEvent?, val interval: Pair<Long, Long>?) : MapEvents

    /** A speeding (start) inside its trip (end). */
    data class ShowEventRange(val start: UnitEvent, val end: UnitEvent) : MapEvents

    data class SelectUnitEvent(val event: UnitEvent) : MapEvents

    data object UnitDetailsClosed : MapEvents

    data class ShowUnitsOnMap(val visible: Boolean) : MapEvents

    /** The map's filter and selection were reset. */
    data object Reset : MapEvents
}

/**
 * Requests to the monitoring map itself.
 */
sealed interface MapActions : ControllerEvent {
    data object ClearSelection : MapActions
}
