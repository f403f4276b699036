/*
 * Draws a screen's top app bar from the given title and insets in the theme's toolbar colours,
 * with an arrow button that calls navigationButtonOnClick.
 */
package app.ui.topbar

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/**
 * A screen's top bar: title and a back button.
 */
@Composable
fun TopBar(title: String, windowInsets: WindowInsets, navigationButtonOnClick: () -> Unit) {
    TopAppBar(
        title = { Text(text = title) },
        windowInsets = windowInsets,
        navigationIcon = {
            IconButton(onClick = navigationButtonOnClick) {
                // The auto-mirrored arrow flips in right-to-left layouts; its content description
                // comes from a string resource, so screen readers get a localized label.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.ui_kit_back))
            }
        },
        backgroundColor = AppTheme.colors.toolbarBackground,
        contentColor = AppTheme.colors.toolbarContent,
    )
}
