package time

import java.util.TimeZone

/**
 * A server time (s) with the user's time zone.
 */
data class ZonedTime(val time: Long, val timeZone: TimeZone)
