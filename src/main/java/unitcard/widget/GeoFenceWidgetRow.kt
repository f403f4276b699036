package unitcard.widget

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.jalberix.bravaro.domain.entities.GeoFence
import theme.Dimens

/**
 * Geofences with no color fall back to Color.Gray. The end and bottom padding keeps labels apart
 * when the FlowRow wraps.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GeoFenceWidgetRow(geoFences: List<GeoFence>,modifier: Modifier = Modifier) {
    FlowRow(modifier = modifier) {
        geoFences.forEach { geofence ->
            GeoFenceLabel(
                color = geofence.color?.let { Color(it) } ?: Color.Gray,
                text = geofence.name,
                modifier = Modifier.padding(PaddingValues(end = Dimens.widgetSpacing, bottom = Dimens.widgetSpacing)),
            )
        }

    }
}
