package unitcard

import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.SensorState
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import widgettype.IndicatorType

/**
 * What the unit card shows of the unit: with the card's configuration, the indicators (its blocks
 * that name one) and the chosen sensors.
 */
data class UnitCardState(
    val unit: PlaybackUnit,
    val configuration: UnitCardConfigurationDomain = UnitCardConfigurationDomain()
) {
    fun indicators(): List<IndicatorType> =
        configuration.blocks.mapNotNull { block -> IndicatorType.entries.firstOrNull { it.name.equals(block, ignoreCase = true) } }

    fun sensors(): List<SensorState> =
        unit.sensors.orEmpty().values.filter { it.id in configuration.sensorIds }
}
