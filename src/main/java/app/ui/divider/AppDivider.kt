/*
 * A Material divider in the theme's border colour.
 */
package app.ui.divider

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import theme.AppTheme

@Composable
fun AppDivider() {
    Divider(color = AppTheme.colors.border)
}
