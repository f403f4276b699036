/*
 * Gives theft and fueling events a measure label picked by userMeasure (0, or 1 to 3); other
 * values and other event types give an empty string. Also checks whether text is a coordinate
 * pair.
 */
package app.monitoring

import android.content.Context

import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R

import app.model.EventType

fun UnitEvent.getEventMeasureText(context: Context): String {
    val eventType = EventType.fromType(type)
    if (eventType != EventType.THEFT && eventType != EventType.FUELING) return ""
    return when(userMeasure) {
        0 -> context.getString(R.string.sensor_lt)
        1, 2, 3 -> context.getString(R.string.sensor_gal)
        else -> ""
    }
}

/**
 * True only when splitting on single spaces yields exactly two parts, as in "12.5 40.1"; null
 * gives false.
 */
fun isCoordinatePair(text: String?): Boolean = text?.split(" ")?.size == 2
