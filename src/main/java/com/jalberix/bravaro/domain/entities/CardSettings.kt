package com.jalberix.bravaro.domain.entities

/**
 * The monitoring list card: its panel state, whether units are shown and which tab is open.
 */
data class MonitoringCardSettingsDomain(
    val state: State = State.HALF_EXPANDED,
    val unitsShown: Boolean = true,
    val tab: Tab = Tab.UNITS
) {
    enum class State { COLLAPSED, HALF_EXPANDED, EXPANDED }

    enum class Tab { UNITS, GROUPS }
}

/**
 * The track card: its state and which blocks are expanded.
 */
data class TrackCardConfigurationDomain(
    val state: State = State.HALF_EXPANDED,
    val parametersExpanded: Boolean = false,
    val sensorsExpanded: Boolean = false
) {
    enum class State { COLLAPSED, HALF_EXPANDED, EXPANDED }
}

/**
 * The unit card: the order of its blocks and the sensors and parameters it shows.
 */
data class UnitCardConfigurationDomain(
    val blocks: List<String> = emptyList(),
    val sensorIds: List<Long> = emptyList(),
    val parameters: List<String> = emptyList()
)

/**
 * An event of a unit's history: trip, parking, fuel filling, speeding… with its interval.
 */
data class UnitEvent(
    val type: Int,
    val from: Location? = null,
    val to: Location? = null,
    val triggerType: String? = null,
    val track: List<Position> = emptyList(),
    val userMeasure: Int = 0,
    val totalBatteryConsumption: Double? = null,
    val batteryConsumptionPerDistance: Double? = null,
    val totalConsumption: Double? = null,
    val consumptionPerDistance: Double? = null,
    val serverTime: ServerTime? = null,
    val diffTime: Long = 0,
    val maxSpeedWithMetrics: String? = null,
    val speedingValueWithMetrics: String? = null,
    val limit: Int? = null,
    var isVisible: Boolean = true,
    var isSelected: Boolean = false
)
