/*
 * Callbacks the presenter uses to show history, track events, calendar days or an error.
 */
package app.events

import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.UnitEvent

interface UnitHistoryView : ViewCallbacks {
    fun showHistory(list: List<UnitEvent>)
    fun showEvents(list: List<UnitEvent>)
    fun showCalendar(list: List<CalendarDate>)
    fun showError()
}
