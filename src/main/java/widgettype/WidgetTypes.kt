package widgettype

import androidx.annotation.DrawableRes
import com.poweriotsolutions.powernav.R

/**
 * The indicators a unit card can show as widgets.
 */
enum class IndicatorType {
    SPEED,
    IGNITION,
    MOTION_AND_PARKING_START_TIME,
    MOTION_AND_PARKING_DURATION,
    MILEAGE_IN_CURRENT_TRIP,
    FUEL_LEVEL,
    CHARGE_LEVEL
}

/**
 * Sensor types that have an icon of their own; typeId is the type as the server names it.
 */
enum class SensorType(private val typeId: String, @DrawableRes private val icon: Int) {
    FUEL_LEVEL_SENSOR("fuel level", R.drawable.ic_fuel_filling_normal),
    CHARGE_LEVEL_SENSOR("battery level", R.drawable.ic_charging_normal),
    ENGINE_OPERATION_SENSOR("engine operation", R.drawable.ic_ignition_normal);

    fun typeId(): String = typeId

    fun icon(): Int = icon
}

object SensorTypeResolver {
    /**
     * Null for a type that has no icon of its own.
     */
    fun fromType(type: String?): SensorType? = SensorType.entries.firstOrNull { it.typeId() == type }
}
