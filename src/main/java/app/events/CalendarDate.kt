package app.events

import time.ZonedTime

/**
 * One entry of a date strip: period is the entry's kind (0 today, 1 week, 2 month) or, in the
 * unit history, the day's offset from the server's current day (0, -1, … -360); time is the day in
 * the server's zone (seconds).
 */
data class CalendarDate(val period: Int, val time: ZonedTime)
