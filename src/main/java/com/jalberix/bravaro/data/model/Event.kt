package com.jalberix.bravaro.data.model

/**
 * An event of a unit's history as loaded from the server: type, interval (s) and its values.
 */
data class Event(
    val type: String,
    val unitId: Long,
    val from: Long,
    val to: Long,
    val values: Map<String, String> = emptyMap()
) {
    companion object {
        /** Row types of the unit history (UnitEvent.type) besides the EventType codes. */
        const val STATE_SPEEDING = 5
        const val FUEL_CONSUMPTION = 12
        const val EV_CONSUMPTION = 13
    }
}
