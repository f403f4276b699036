/*
 * Draws a check-box row for a track event type on top of ListRow.
 */
package app.ui.items

import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.ui.list.ListRow
import theme.AppTheme

/**
 * A checkable row: icon, label and a check box showing selected.
 */
@Composable
fun TrackEventMarkerItem(
    icon: @Composable () -> Unit,
    text: String,
    selected: Boolean,
    enabled: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
) {
    // 24 dp icon slot and a minimum height of 48 dp.
    ListRow(icon, 24.dp, text, 48.dp, enabled, showDivider, onClick) {
        // With no onCheckedChange the box takes no clicks itself; the row's onClick is the only
        // toggle, and the box just shows selected.
        Checkbox(
            checked = selected,
            onCheckedChange = null,
            enabled = enabled,
            colors = CheckboxDefaults.colors(checkedColor = AppTheme.colors.primary),
        )
    }
}
