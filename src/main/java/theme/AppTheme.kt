/*
 * Defines the app's colours and makes them available to composables through a static composition
 * local. AppTheme provides LightColors as AppColors, then nests a Material 3 theme around a
 * Material 2 theme around the content. Both Material themes get the same primary, background,
 * surface and error colours, so widgets from either library and code reading AppTheme.colors see
 * one palette. AppTheme.colors also works outside AppTheme, because the local's default is the
 * same LightColors.
 */
package theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

@Immutable
class AppButtonColors(val outlinedText: Color)

/**
 * The app's colours, read through AppTheme.colors inside AppTheme.
 */
@Immutable
class AppColorScheme(
    val primary: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val widgetContent: Color,
    val border: Color,
    val background: Color,
    val screenBackground: Color,
    val surface: Color,
    val overlay: Color,
    val error: Color,
    val toolbarBackground: Color,
    val toolbarContent: Color,
    val timelineBackground: Color,
    val button: AppButtonColors,
) {
    /**
     * Another name for textSecondary; both return the same value.
     */
    val secondaryText: Color get() = textSecondary
}

private val LightColors = AppColorScheme(
    primary = Color(0xFF1565C0),
    textPrimary = Color(0xDE000000),
    textSecondary = Color(0x8A000000),
    widgetContent = Color(0xFF455A64),
    border = Color(0x1F000000),
    background = Color(0xFFFFFFFF),
    screenBackground = Color(0xFFF2F2F2),
    surface = Color(0xFFFFFFFF),
    overlay = Color(0x66000000),
    error = Color(0xFFD32F2F),
    toolbarBackground = Color(0xFFFFFFFF),
    toolbarContent = Color(0xDE000000),
    timelineBackground = Color(0xFFF7F7F7),
    button = AppButtonColors(outlinedText = Color(0xFF1565C0)),
)

val TimelineDividerColor = Color(0x1F000000)

/**
 * A static local does not track who reads it, so a newly provided value recomposes the whole
 * provided content. Here the default and the value AppTheme provides are both LightColors.
 */
val AppColors = staticCompositionLocalOf { LightColors }

object AppTheme {
    val colors: AppColorScheme
        @Composable
        @ReadOnlyComposable
        get() = AppColors.current
}

/**
 * Provides the app's colours, to its own widgets and to the Material ones (both Material
 * libraries are in use).
 */
@Composable
fun AppTheme(content: @Composable () -> Unit) {
    // Always the light scheme; nothing here switches on night mode.
    val colors = LightColors
    CompositionLocalProvider(AppColors provides colors) {
        // Only the four colours passed here come from the app scheme; every other Material 3
        // colour keeps the library's light default.
        androidx.compose.material3.MaterialTheme(
            colorScheme = lightColorScheme(
                primary = colors.primary,
                background = colors.background,
                surface = colors.surface,
                error = colors.error,
            ),
        ) {
            // Nested inside the Material 3 theme so that Material 2 components get the same four
            // colours as Material 3 ones.
            MaterialTheme(
                colors = lightColors(
                    primary = colors.primary,
                    background = colors.background,
                    surface = colors.surface,
                    error = colors.error,
                ),
                content = content,
            )
        }
    }
}
