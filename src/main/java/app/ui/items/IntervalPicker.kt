/*
 * Shows an interval as two tappable ends (date over time) with a row of preset buttons under them.
 * Taps only invoke the given callbacks: the date and time shown are whatever strings the caller
 * passes in, so the caller must update them after a pick or a preset. readOnly disables both ends
 * and removes the presets.
 */
package app.ui.items

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.interval.DatePreset
import com.poweriotsolutions.powernav.R
import theme.AppTheme
import theme.screenPadding

/**
 * An interval: its start and end (date and time, each opening its picker) and the preset
 * intervals to choose from. readOnly shows the interval without letting it change.
 */
@Composable
fun IntervalPicker(
    title: String,
    startDate: String,
    startTime: String,
    endDate: String,
    endTime: String,
    readOnly: Boolean,
    onStartDateClick: () -> Unit,
    onEndDateClick: () -> Unit,
    onIntervalSelected: (DatePreset) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(screenPadding)) {
        Text(text = title, color = AppTheme.colors.textSecondary, fontSize = 14.sp)
        Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            // Both ends share the width equally and are clickable only when not readOnly.
            IntervalEnd(startDate, startTime, !readOnly, onStartDateClick, Modifier.weight(1f))
            // An en dash sits between start and end.
            Text(text = "–", modifier = Modifier.padding(horizontal = 8.dp), color = AppTheme.colors.textPrimary)
            IntervalEnd(endDate, endTime, !readOnly, onEndDateClick, Modifier.weight(1f))
        }
        // In read-only mode the preset row is not composed at all.
        if (!readOnly) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // One button per preset, in the enum's declaration order, each taking an equal
                // share of the width.
                DatePreset.values().forEach { preset ->
                    OutlinedButton(onClick = { onIntervalSelected(preset) }, modifier = Modifier.weight(1f)) {
                        // A single line keeps long labels from growing the buttons.
                        Text(text = stringResource(presetLabel(preset)), fontSize = 12.sp, maxLines = 1)
                    }
                }
            }
        }
    }
}

@Composable
private fun IntervalEnd(date: String, time: String, enabled: Boolean, onClick: () -> Unit, modifier: Modifier) {
    Column(modifier = modifier.clickable(enabled = enabled, onClick = onClick)) {
        Text(text = date, color = AppTheme.colors.textPrimary, fontSize = 16.sp)
        Text(text = time, color = AppTheme.colors.textSecondary, fontSize = 14.sp)
    }
}

/**
 * An exhaustive when, so a new preset will not compile until it has a label here.
 */
private fun presetLabel(preset: DatePreset): Int = when (preset) {
    DatePreset.TODAY -> R.string.ui_kit_interval_today
    DatePreset.YESTERDAY -> R.string.ui_kit_interval_yesterday
    DatePreset.WEEK -> R.string.ui_kit_interval_week
    DatePreset.MONTH -> R.string.ui_kit_interval_month
}
