package app.util

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Dates and times as the user reads them (locale, 12/24-hour setting), in the time zone given
 * (the server's), not the device's.
 */
object DateTimeFormatter {
    fun formatTime(context: Context, timeMs: Long, timeZone: TimeZone): String =
        DateFormat.getTimeFormat(context).apply { this.timeZone = timeZone }.format(timeMs)

    /**
     * withYear false leaves the year out (day and month only).
     */
    fun formatDate(context: Context, timeMs: Long, timeZone: TimeZone, withYear: Boolean = true): String {
        val format = if (withYear) {
            DateFormat.getMediumDateFormat(context)
        } else {
            val locale = context.resources.configuration.locales[0] ?: Locale.getDefault()
            SimpleDateFormat(DateFormat.getBestDateTimePattern(locale, "dMMM"), locale)
        }
        format.timeZone = timeZone
        return format.format(timeMs)
    }

    fun formatDateTime(context: Context, timeMs: Long, timeZone: TimeZone): String =
        formatDate(context, timeMs, timeZone) + " " + formatTime(context, timeMs, timeZone)
}
