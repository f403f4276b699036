package summary

import app.ui.ControllerEvent

/**
 * Tell the summary lists which row to scroll back to when the unit details close.
 */
sealed interface SummaryEvents : ControllerEvent {
    data class ScrollToUnit(val position: Int) : SummaryEvents

    data class ScrollToGeofence(val position: Int) : SummaryEvents
}
