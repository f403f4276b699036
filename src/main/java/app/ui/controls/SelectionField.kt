/*
 * Draws a clickable choice row between optional dividers, with an icon and a title over the value.
 */
package app.ui.controls

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.sp
import app.ui.divider.AppDivider
import theme.AppTheme
import theme.screenPadding

/**
 * A row that shows a choice (title over value) and opens its picker when clicked.
 */
@Composable
fun SelectionField(
    modifier: Modifier,
    title: String,
    icon: Int,
    value: String,
    showTopDivider: Boolean,
    showBottomDivider: Boolean,
    onClick: () -> Unit,
) {
    // The whole column, dividers included, takes the click.
    Column(modifier = modifier.fillMaxWidth().clickable(onClick = onClick)) {
        if (showTopDivider) AppDivider()
        // weight lets the row take the height the dividers leave when modifier gives the column a
        // height.
        Row(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = screenPadding),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is decorative, so it has no content description.
            Image(painter = painterResource(icon), contentDescription = null)
            Column(modifier = Modifier.padding(start = screenPadding)) {
                // Small secondary title over the larger primary value.
                Text(text = title, color = AppTheme.colors.textSecondary, fontSize = 12.sp)
                Text(text = value, color = AppTheme.colors.textPrimary, fontSize = 16.sp)
            }
        }
        if (showBottomDivider) AppDivider()
    }
}
