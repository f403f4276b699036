package unitinfo

import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.SensorState
import com.jalberix.bravaro.domain.entities.UnitState

/**
 * A unit with its live state, as the unit card's widgets read it.
 */
class UnitInfo(val unit: PlaybackUnit, val state: UnitState?) {
    val userMeasureSystem: Int?
        get() = unit.userMeasureSystem

    /**
     * The sensors of the live state, else those the unit came with; null when neither is known.
     */
    fun sensorBundle(): SensorBundle? =
        (state?.sensors ?: unit.sensors?.values?.toList())?.let { sensors -> SensorBundle(sensors.map(::Sensor2)) }
}

class SensorBundle(private val sensors: List<Sensor2>) {
    fun sensors(): List<Sensor2> = sensors
}

/**
 * A sensor of the unit with its value; its value labels come from the sensor's interval
 * descriptions ("from-to:label").
 */
class Sensor2(private val sensor: SensorState) {
    fun type(): String = sensor.type

    fun name(): String = sensor.name

    fun value(): String = sensor.value

    fun isVisible(): Boolean = sensor.appearInPopup

    fun showValueLabel(): Boolean = sensor.areTextParams

    fun valueLabels(): List<ValueLabel> = sensor.intervalDescriptions.map(ValueLabel::parse)
}

/**
 * A label for the sensor values in range; value is the range's lower end as the sensor shows it.
 */
class ValueLabel(private val label: String?, private val range: ClosedFloatingPointRange<Double>?) {
    fun label(): String? = label

    fun range(): ClosedFloatingPointRange<Double>? = range

    fun value(): String? = range?.start?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() }

    companion object {
        fun parse(description: String): ValueLabel {
            val label = description.substringAfter(':', "").ifEmpty { null }
            val bounds = description.substringBefore(':').split(Regex("(?<=[\\d.])\\s*-")).mapNotNull { it.trim().toDoubleOrNull() }
            return ValueLabel(label, if (bounds.size == 2) bounds[0]..bounds[1] else null)
        }
    }
}

enum class ParkingStatus { PARKING, MOVING }

object ParkingStatusResolver {
    /**
     * From the live state, else from the speed of the unit's last position; null when neither is
     * known.
     */
    fun resolve(info: UnitInfo): ParkingStatus? =
        (info.state?.isMoving ?: info.unit.position?.let { it.speed > 0 })?.let { if (it) ParkingStatus.MOVING else ParkingStatus.PARKING }
}
