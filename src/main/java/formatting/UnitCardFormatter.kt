package formatting

import android.content.Context
import app.model.PlaybackUnit
import app.util.DateTimeFormatter
import com.poweriotsolutions.powernav.R
import java.util.Locale
import java.util.TimeZone

/**
 * The texts a unit's row and card show.
 */
object UnitCardFormatter {
    /**
     * A unit with neither a position nor a state update has nothing to show but its name; two such
     * snapshots are not compared further.
     */
    fun skipsComparison(unit: PlaybackUnit): Boolean = unit.position == null && unit.lastUpdate == null

    fun statusText(unit: PlaybackUnit): String = unit.status.toString()

    /**
     * The unit's coordinates ("53.90000, 27.50000"), or null without a position.
     */
    fun addressText(unit: PlaybackUnit, context: Context): String? =
        unit.position?.let { String.format(Locale.US, "%.5f, %.5f", it.latitude, it.longitude) }

    /**
     * The speed of the last position with the unit of the user's measure system (km/h, or mph for
     * systems 1 and 2), or null without a position.
     */
    fun speedText(unit: PlaybackUnit): String? = unit.position?.speed?.toString()

    fun speedText(unit: PlaybackUnit, context: Context): String? = speedText(unit)?.let {
        "$it " + context.getString(if (unit.userMeasureSystem == 1 || unit.userMeasureSystem == 2) R.string.mph else R.string.km_h)
    }

    /**
     * Date and time of the unit's last message in its own time zone (the device's when it has
     * none), or null when it never sent one.
     */
    fun lastMessageText(unit: PlaybackUnit, context: Context): String? = unit.lastMessageTime?.let {
        DateTimeFormatter.formatDateTime(context, it, unit.timeZone ?: TimeZone.getDefault())
    }

    /**
     * The sensors as "name: value" lines, in sensor id order.
     */
    fun sensorsText(unit: PlaybackUnit, context: Context): String =
        unit.sensors.orEmpty().toSortedMap().values.joinToString("\n") { "${it.name}: ${it.value}" }
}
