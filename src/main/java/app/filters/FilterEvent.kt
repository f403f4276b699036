package app.filters

import app.ui.ControllerEvent

/**
 * Posted when the unit filter changes.
 */
sealed interface FilterEvent : ControllerEvent {
    data object Changed : FilterEvent
}
