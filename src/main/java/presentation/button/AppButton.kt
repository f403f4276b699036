/*
 * Wraps a Material button in the app's look: a fixed 48 dp height, corners rounded by the theme's
 * radius, and white text on the theme's primary colour.
 */
package presentation.button

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import theme.AppTheme
import theme.buttonCornerRadius
import theme.buttonTextSize

/**
 * The app's main action button, full width.
 */
@Composable
fun AppButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // The caller's modifier comes first, so the full width and the fixed height are applied after
    // it.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().height(48.dp),
        enabled = enabled,
        shape = RoundedCornerShape(buttonCornerRadius),
        colors = ButtonDefaults.buttonColors(backgroundColor = AppTheme.colors.primary, contentColor = Color.White),
    ) {
        // The label is upper-cased here, so callers pass ordinary text; Kotlin's uppercase() does
        // not depend on the device locale.
        Text(text = text.uppercase(), fontSize = buttonTextSize)
    }
}
