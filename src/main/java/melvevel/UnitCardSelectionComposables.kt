/*
 * Provides reusable Compose content for selecting sensors. The first three values have a
 * LazyItemScope receiver, so they are meant to be passed as items of a lazy list: two section
 * headers and an error row. The last two take no scope and can be placed anywhere: a notice text
 * and a tab bar.
 */
package melvevel

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.compose.rememberNavController
import com.poweriotsolutions.powernav.R
import mm.SectionHeader
import theme.AppTheme
import theme.itemPadding
import theme.itemTextSize
import vn.SensorSelectionState

object UnitCardSelectionComposables {
    val indicatorsHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(header = stringResource(R.string.indicators))
    }

    /**
     * Full-width, centred, bold text in the theme's error colour, padded at the start, top and end
     * but not at the bottom.
     */
    val tooManySensorsItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            stringResource(R.string.too_many_sensors),
            Modifier.fillMaxWidth().padding(PaddingValues(start = itemPadding, top = itemPadding, end = itemPadding)),
            color = AppTheme.colors.error,
            fontSize = itemTextSize,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }

    val sensorsHeader: @Composable LazyItemScope.() -> Unit = {
        SectionHeader(header = stringResource(R.string.sensors))
    }

    val sensorLimitText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.you_can_select_no_more_than_10_sensors))
    }

    /**
     * Shows SensorSelectionScreen with a nav controller remembered in this composition, a newly
     * constructed SensorSelectionState and an empty trailing lambda.
     */
    val tabBar: @Composable () -> Unit = {
        SensorSelectionScreen(rememberNavController(), SensorSelectionState()) { }
    }
}
