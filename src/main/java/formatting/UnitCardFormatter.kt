package formatting

import android.content.Context
import app.model.PlaybackUnit
import androidx.compose.ui.text.AnnotatedString
import app.util.DateTimeFormatter
import unitinfo.Sensor2
import unitinfo.UnitInfo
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

    fun formatSpeed(info: UnitInfo, context: Context): String? = speedText(info.unit, context)

    fun getIgnition(info: UnitInfo): Boolean? = info.state?.ignition

    /**
     * The start time, duration and mileage of the current motion or parking come with the unit's
     * trip, which its state does not carry: these give null, and their widgets stay out.
     */
    fun formatMotionStartTime(info: UnitInfo, context: Context): String? = null

    fun getMotionDuration(info: UnitInfo): Long? = null

    fun formatTripMileage(info: UnitInfo, context: Context): String? = null

    fun formatFuelLevel(info: UnitInfo, context: Context): String? =
        info.state?.fuelLevel?.let { String.format(Locale.US, "%.1f %s", it, fuelUnit(info.userMeasureSystem ?: 0, context)) }

    fun formatChargeLevel(info: UnitInfo, context: Context): String? =
        info.state?.chargeLevel?.let { String.format(Locale.US, "%.0f%%", it) }

    /**
     * The sensor's value in litres, or gallons for measure systems 1 to 3.
     */
    fun formatFuelSensor(sensor: Sensor2, measureSystem: Int, context: Context): String =
        sensor.value().split(" ").first() + " " + fuelUnit(measureSystem, context)

    fun formatChargeSensor(sensor: Sensor2, context: Context): String = sensor.value().split(" ").first() + "%"

    fun valueText(value: String): AnnotatedString = AnnotatedString(value)

    private fun fuelUnit(measureSystem: Int, context: Context): String =
        context.getString(if (measureSystem in 1..3) R.string.sensor_gal else R.string.sensor_lt)
}
