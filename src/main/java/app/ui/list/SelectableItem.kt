package app.ui.list

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import theme.AppTheme

/**
 * A list row: label (e.g. an icon), title, a check mark when selected and an arrow when asked.
 */
@Composable
fun SelectableItem(
    label: @Composable () -> Unit,
    title: String,
    selected: Boolean,
    drawArrow: Boolean,
    onClick: () -> Unit,
) {
    ListRow(label, 40.dp, title, 56.dp, enabled = true, showDivider = true, onClick = onClick) {
        if (selected) Icon(Icons.Filled.Check, contentDescription = null, tint = AppTheme.colors.primary)
        if (drawArrow) {
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null, tint = AppTheme.colors.textSecondary)
        }
    }
}
