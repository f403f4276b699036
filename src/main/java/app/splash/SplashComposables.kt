/*
 * Builds the splash UI as a composable lambda: a box that fills the screen with the theme's
 * background colour and, inside it, hands a lambda that renders SplashScreen to PreviewWrapper.
 * SplashController sets splashContent as its ComposeView's content.
 */
package app.splash

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.PreviewWrapper

internal object SplashComposables {
    val splashContent: @Composable () -> Unit = @Composable {
        SplashContent()
    }

    private val splashPreview: @Composable () -> Unit = @Composable {
        SplashScreen()
    }

    @Composable
    private fun SplashContent() {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            PreviewWrapper(composable = splashPreview)
        }
    }
}
