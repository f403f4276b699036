/*
 * Shows a snackbar for the given data whose background follows Severity: a fixed colour for INFO
 * and the theme's error colour for ERROR, with white text for both.
 */
package app.ui.snackbar

import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import theme.AppTheme

enum class Severity {
    INFO,
    ERROR,
}

/**
 * A snackbar coloured by how serious its message is.
 */
@Composable
fun AppSnackbar(data: SnackbarData, severity: Severity) {
    Snackbar(
        snackbarData = data,
        backgroundColor = when (severity) {
            Severity.INFO -> Color(0xFF323232)
            Severity.ERROR -> AppTheme.colors.error
        },
        contentColor = Color.White,
    )
}
