/*
 * Builds the widget strip of a unit card. It is a FlowRow that first lays out indicator chips
 * chosen by the card state, then sensor chips matched by name against the unit's sensor bundle.
 * UnitCardWidgetRow collects the holder's state, and on each recomposition it passes the current
 * UnitCardState and the UnitCardUiState down to IndicatorWidgetRow and SensorWidgetRow. A chip is
 * emitted only when its formatter or lookup gives a non-null value, so missing data drops the chip
 * rather than showing a placeholder. Every chip uses sensorPadding, which keeps chips spaced after
 * the row wraps.
 */
package unitcard.widget

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import unitcard.UnitCardState
import formatting.UnitCardFormatter
import indicators.BooleanIndicatorRow
import indicators.ChargeRow
import indicators.DistanceRow
import indicators.DurationRow
import indicators.ParkingRow
import indicators.PercentRow
import indicators.SpeedRow
import indicators.TimeRow
import theme.AppTheme
import theme.Dimens
import uistate.UnitCardUiHolder
import uistate.UnitCardUiState
import unitinfo.ParkingStatus
import unitinfo.ParkingStatusResolver
import unitinfo.Sensor2
import widgettype.IndicatorType
import widgettype.SensorType
import widgettype.SensorTypeResolver

/**
 * Отступы справа и снизу между чипами виджетов в [FlowRow].
 */
private val sensorPadding = PaddingValues(end = Dimens.widgetSpacing, bottom = Dimens.widgetSpacing)

/**
 * Emits chips in the order of ui.indicators(), and each indicator type maps to one row composable.
 * When an indicator's formatter returns null, nothing is emitted for it.
 */
@Composable
private fun IndicatorWidgetRow(ui: UnitCardState, unitInfo: UnitCardUiState) {
    val context = LocalContext.current
    ui.indicators().forEach { indicator ->
        when (indicator) {

            IndicatorType.SPEED -> {
                // If the parking status cannot be resolved, neither a parking chip nor a speed
                // chip appears. A PARKING status replaces the speed chip with ParkingRow, so speed
                // is shown only for other statuses.
                ParkingStatusResolver.resolve(unitInfo.unitInfo())?.let { status ->
                    if (status == ParkingStatus.PARKING) {
                        ParkingRow(
                            modifier = Modifier.padding(sensorPadding)
                        )
                    } else {
                        UnitCardFormatter.formatSpeed(
                            unitInfo.unitInfo(),context
                        )?.let {
                            SpeedRow(
                                it,
                                modifier = Modifier.padding(sensorPadding)
                            )
                        }
                    }
                }
            }

            IndicatorType.IGNITION -> {
                // A null ignition value means the unit reports no ignition state, and the chip is
                // omitted instead of being shown as inactive.
                UnitCardFormatter.getIgnition(
                    unitInfo.unitInfo()
                )?.let { isChecked ->
                    BooleanIndicatorRow(
                        active = isChecked,
                        modifier = Modifier.padding(sensorPadding),
                    )
                }
            }

            IndicatorType.MOTION_AND_PARKING_START_TIME -> {
                UnitCardFormatter.formatMotionStartTime(
                    unitInfo.unitInfo(), context
                )?.let {
                    TimeRow(
                        text = it,
                        modifier = Modifier.padding(sensorPadding)
                    )
                }
            }

            IndicatorType.MOTION_AND_PARKING_DURATION -> {
                UnitCardFormatter.getMotionDuration(
                    unitInfo.unitInfo()
                )?.let {
                    DurationRow(
                        duration = it,
                        modifier = Modifier.padding(sensorPadding)
                    )
                }
            }

            IndicatorType.MILEAGE_IN_CURRENT_TRIP -> {
                UnitCardFormatter.formatTripMileage(unitInfo.unitInfo(), context)?.let {
                    DistanceRow(
                        it,
                        modifier = Modifier.padding(sensorPadding)
                    )
                }
            }

            IndicatorType.FUEL_LEVEL -> {
                UnitCardFormatter.formatFuelLevel(unitInfo.unitInfo(),context)?.let {
                    PercentRow(
                        it,
                        modifier = Modifier.padding(sensorPadding)
                    )
                }
            }

            IndicatorType.CHARGE_LEVEL -> {
                UnitCardFormatter.formatChargeLevel(unitInfo.unitInfo(), context)?.let {
                    ChargeRow(
                        it,
                        modifier = Modifier.padding(sensorPadding)
                    )
                }
            }
        }
    }
}

/**
 * Picks the chip text in one of two ways. When showValueLabel() is set and a value label matches
 * the raw value, the label is drawn in primary medium weight and the raw value follows in
 * secondary color in parentheses, e.g. label "Open" for value "1" renders as "Open (1)". Otherwise
 * the chip shows a formatted or raw value.
 */
@Composable
private fun SensorWidget(unitInfo: UnitCardUiState, sensor: Sensor2) {
    val sensorType = SensorTypeResolver.fromType(sensor.type())
    val icon = sensorType?.icon()
    // Only entries that have both a label and a range can match. The first entry whose value
    // equals the sensor value wins, and later duplicates are ignored.
    val value = sensor.valueLabels().filter { item ->
        item.label() != null && item.range() != null
    }.firstOrNull { item ->
        item.value() == sensor.value()
    }?.label()
    val textValue = when {
        sensor.showValueLabel() && value != null -> {
            buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        color = AppTheme.colors.textPrimary,
                        fontSize = Dimens.widgetTextSize,
                        fontWeight = FontWeight.Medium
                    )
                ) {
                    append(value)
                }
                append(" ")
                withStyle(
                    SpanStyle(
                        color = AppTheme.colors.textSecondary,
                        fontSize = Dimens.widgetTextSize,
                        fontWeight = FontWeight.Normal
                    )
                ) {
                    append("(" + sensor.value() + ")")
                }
            }
        }
        else -> {
            // Fuel and charge sensors go through their formatters, and the fuel formatter gets the
            // user's measure system, with 0 used when it is null. Every other sensor type passes
            // its raw value to valueText.
            val value = when (sensor.type()) {
                SensorType.FUEL_LEVEL_SENSOR.typeId()-> {
                    UnitCardFormatter.formatFuelSensor(sensor,
                        unitInfo.unitInfo().userMeasureSystem?:0, context = LocalContext.current
                    )
                }
                SensorType.CHARGE_LEVEL_SENSOR.typeId()-> {
                    UnitCardFormatter.formatChargeSensor(sensor,
                        context = LocalContext.current
                    )
                }
                else-> sensor.value()
            }
            UnitCardFormatter.valueText(value)
        }
    }

    val modifier = Modifier.padding(sensorPadding)
    // A sensor type that SensorTypeResolver does not know yields no icon, so TextValueRow receives
    // a null painter.
    val painter = if (icon != null) painterResource(icon) else null
    TextValueRow(painter, textValue, AppTheme.colors.widgetContent, modifier)
}

@Composable
private fun SensorWidgetRow(
    ui: UnitCardState,
    unitInfo: UnitCardUiState,
) {

    // For each configured sensor, this scans the bundle after deduplicating by name, which keeps
    // only the first sensor of each name. A chip is emitted when the names match, the value is not
    // "unknown" in any letter case, and the sensor is visible. Output order follows ui.sensors(),
    // not bundle order, and the bundle is deduplicated again on every outer iteration.
    ui.sensors().forEach { item ->
        unitInfo.unitInfo().sensorBundle()?.sensors()?.distinctBy { it.name() }?.forEach { sensor ->
            if (item.name == sensor.name() && sensor.value().lowercase() != "unknown") {
                if (sensor.isVisible()) {
                    SensorWidget(unitInfo, sensor)
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun UnitCardWidgetRow(ui: UnitCardUiHolder?, uiState: UnitCardUiState, modifier: Modifier = Modifier) {
    // A null holder renders nothing, not even an empty FlowRow. Otherwise collectAsState makes
    // this composable recompose whenever the holder's state changes.
    val state = ui?.state()?.collectAsState()
    state?.let { stateHolder ->
            FlowRow(modifier = modifier) {
                // Both groups sit in the same FlowRow, so indicator and sensor chips wrap together
                // as one sequence. The emptiness checks skip the sub-rows entirely when their
                // lists are empty.
                if (stateHolder.value.indicators().isNotEmpty()){
                    IndicatorWidgetRow(stateHolder.value,uiState)
                }
                if (stateHolder.value.sensors().isNotEmpty()) {
                    SensorWidgetRow(stateHolder.value,uiState)
                }

            }
        }
}
