/*
 * Draws the splash content in Compose: the app name above a spinner, coloured from the app theme
 * and centred on the whole screen.
 */
package app.splash

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/**
 * The start screen while the stored login is checked: the app's name and a progress indicator.
 */
@Composable
fun SplashScreen() {
    // The column fills the screen and centres its children both ways, so the pair stays in the
    // middle whatever the screen size.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.app_name), fontSize = 24.sp, color = AppTheme.colors.textPrimary)
        // A fixed 24 dp gap separates the name from the indicator.
        Spacer(Modifier.height(24.dp))
        // No progress value is passed, so the indicator spins until the screen leaves composition.
        CircularProgressIndicator(color = AppTheme.colors.primary)
    }
}
