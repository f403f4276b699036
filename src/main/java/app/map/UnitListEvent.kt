package app.map

import app.ui.ControllerEvent

/**
 * Posted by the unit list when the number of its rows changes.
 */
sealed interface UnitListEvent : ControllerEvent {
    data class UnitsCountChanged(val count: Int) : UnitListEvent
}
