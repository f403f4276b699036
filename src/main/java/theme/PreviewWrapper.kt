package theme

import androidx.compose.runtime.Composable

/**
 * Shows a composable the way the app does: inside AppTheme.
 */
@Composable
fun PreviewWrapper(composable: @Composable () -> Unit) {
    AppTheme(content = composable)
}
