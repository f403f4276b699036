/*
 * Only MODE_NIGHT_YES counts as dark; any other default night mode gives false.
 */
package theme

import androidx.appcompat.app.AppCompatDelegate

/**
 * The app's night mode.
 */
object ThemeHelper {

    fun isDarkTheme(): Boolean = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
}
