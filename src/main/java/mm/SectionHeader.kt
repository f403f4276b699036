/*
 * Draws a section title as full-width medium-weight text in the theme's secondary colour, with the
 * shared item padding.
 */
package mm

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import theme.AppTheme
import theme.itemPadding
import theme.itemTextSize

/**
 * The title of a section of a list.
 */
@Composable
fun SectionHeader(header: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so the full width and padding are applied after whatever
    // the caller set.
    Text(
        header,
        modifier.fillMaxWidth().padding(itemPadding),
        color = AppTheme.colors.textSecondary,
        fontSize = itemTextSize,
        fontWeight = FontWeight.Medium
    )
}
