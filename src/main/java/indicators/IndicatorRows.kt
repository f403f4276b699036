/*
 * Every public row calls IndicatorRow, which wraps TextValueRow with an icon painter, the text as
 * an AnnotatedString and the theme's widget content colour. Each row only picks the icon and, for
 * parking, ignition and duration, builds the text from string resources.
 */
package indicators

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import com.poweriotsolutions.powernav.R
import theme.AppTheme
import unitcard.widget.TextValueRow

/**
 * The indicator widgets of the unit card: each an icon with its text.
 */
@Composable
private fun IndicatorRow(icon: Int, text: String, modifier: Modifier) =
    TextValueRow(painterResource(icon), AnnotatedString(text), AppTheme.colors.widgetContent, modifier)

/**
 * The speed text is passed in already formatted.
 */
@Composable
fun SpeedRow(text: String, modifier: Modifier = Modifier) = IndicatorRow(R.drawable.ic_speed_max, text, modifier)

/**
 * The text comes from a string resource.
 */
@Composable
fun ParkingRow(modifier: Modifier = Modifier) = IndicatorRow(R.drawable.ic_parking, stringResource(R.string.widget_parking), modifier)

/**
 * The ignition, on or off.
 */
@Composable
fun BooleanIndicatorRow(active: Boolean, modifier: Modifier = Modifier) = IndicatorRow(
    if (active) R.drawable.ic_ignition_active else R.drawable.ic_ignition_normal,
    stringResource(if (active) R.string.widget_on else R.string.widget_off),
    modifier
)

/**
 * TimeRow shares its icon with DurationRow.
 */
@Composable
fun TimeRow(text: String, modifier: Modifier = Modifier) = IndicatorRow(R.drawable.ic_total, text, modifier)

/**
 * A duration in ms as hours and minutes ("2 h 05 min").
 */
@Composable
fun DurationRow(duration: Long, modifier: Modifier = Modifier) {
    // Integer division truncates: 7_530_000 ms gives 125 minutes, which is shown as 2 and 5.
    val minutes = duration / 60_000
    IndicatorRow(R.drawable.ic_total, stringResource(R.string.widget_duration, minutes / 60, minutes % 60), modifier)
}

@Composable
fun DistanceRow(text: String, modifier: Modifier = Modifier) = IndicatorRow(R.drawable.ic_trip, text, modifier)

/**
 * The percent text is shown with the fuel filling icon.
 */
@Composable
fun PercentRow(text: String, modifier: Modifier = Modifier) = IndicatorRow(R.drawable.ic_fuel_filling_normal, text, modifier)

/**
 * The charge text is passed in already formatted.
 */
@Composable
fun ChargeRow(text: String, modifier: Modifier = Modifier) = IndicatorRow(R.drawable.ic_charging_normal, text, modifier)
