/*
 * Lays out the shared list row: a fixed leading box, a title that takes the free width, and a
 * trailing slot, with an optional divider below.
 */
package app.ui.list

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.divider.AppDivider
import theme.AppTheme
import theme.screenPadding

/**
 * The row the list items share: a leading slot of leadingSize, the title, then trailing.
 */
@Composable
fun ListRow(
    leading: @Composable () -> Unit,
    leadingSize: Dp,
    title: String,
    minHeight: Dp,
    enabled: Boolean,
    showDivider: Boolean,
    onClick: () -> Unit,
    trailing: @Composable RowScope.() -> Unit,
) {
    // The whole row, divider included, takes the click; disabled rows are only not clickable, not
    // dimmed.
    Column(modifier = Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = onClick)) {
        Row(
            modifier = Modifier.fillMaxWidth().heightIn(min = minHeight).padding(horizontal = screenPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed, centred leading box keeps titles aligned across rows whose icons differ
            // in size.
            Box(modifier = Modifier.size(leadingSize), contentAlignment = Alignment.Center) { leading() }
            // weight pushes the trailing content to the end edge.
            Text(
                text = title,
                modifier = Modifier.weight(1f).padding(horizontal = screenPadding),
                color = AppTheme.colors.textPrimary,
                fontSize = 16.sp,
            )
            trailing()
        }
        // The divider is drawn below the padded row, full width.
        if (showDivider) AppDivider()
    }
}
