/*
 * Holds the composable pieces of the track setup screen. bodyContent draws a top app bar whose
 * title slot is the private tracksTitleContent, and stopButtonContent draws the stop label. Both
 * are lambdas stored once in the object, so every use passes the same instance. A private preview
 * composes TrackSetupScreen with fixed times and no-op callbacks.
 */
package app.track

import androidx.compose.material.AppBarDefaults
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.rememberNavController
import com.jalberix.bravaro.domain.entities.ServerTime
import com.poweriotsolutions.powernav.R
import components.ToolbarTitle
import androidx.compose.ui.text.font.FontWeight
import java.util.Locale
import java.util.SimpleTimeZone
import app.track.model.TrackUnit
import theme.AppTheme
import theme.buttonTextSize

object TrackSetupScreenComposables {
    // Top app bar showing the tracks title.
    val bodyContent: @Composable () -> Unit = {
        Body()
    }

    // Content of the outlined stop button.
    val stopButtonContent: @Composable RowScope.() -> Unit = {
        StopTrackingButton()
    }

    private val tracksTitleContent: @Composable () -> Unit = {
        TracksTitle()
    }

    @Composable
    private fun TracksTitle() {
        ToolbarTitle(text = stringResource(R.string.tracks))
    }

    @Composable
    private fun Body() {
        // Colors come from AppTheme, and elevation and insets come from AppBarDefaults.
        TopAppBar(
            title = tracksTitleContent,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            backgroundColor = AppTheme.colors.toolbarBackground,
            contentColor = AppTheme.colors.toolbarContent,
            elevation = AppBarDefaults.TopAppBarElevation
        )
    }

    @Composable
    private fun RowScope.StopTrackingButton() {
        // Uppercasing with Locale.ROOT keeps the label the same on every device locale, so a
        // Turkish locale cannot turn i into a dotted capital.
        Text(
            text = stringResource(R.string.stop).uppercase(Locale.ROOT),
            color = AppTheme.colors.button.outlinedText,
            fontSize = buttonTextSize,
            fontWeight = FontWeight.Medium
        )
    }

    @Composable
    private fun TrackSetupPreview() {
        // The same instant is passed below in seconds: 1712834620000 ms divided by 1000 gives the
        // 1712834620 handed to ServerTime.
        val now = 1712834620000L
        TrackSetupScreen(
            rememberNavController(),
            TrackSetupUiState(
                unit = TrackUnit(0L, "IPS Emulator", null, null),
                serverTime = ServerTime(1712834620L, SimpleTimeZone(2, "UTC")),
                fromInMs = now,
                toInMs = now
            ),
            null,
            handleUiEvent = {},
            openDateTimePicker = {},
            openTrackPlayer = { _, _ -> }
        )
    }
}
