/*
 * Receives the CalendarDate from a clicked DatePeriodAdapter period row.
 */
package app.events

interface OnDateClickListener {
    fun onDateClick(calendarDate: CalendarDate)
}
