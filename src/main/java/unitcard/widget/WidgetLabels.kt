/*
 * Draws two pill-shaped chips for the unit card: a geofence label and a widget value row. Both
 * share one layout: a background-coloured Row with fully rounded ends, 8 by 4 dp inner padding,
 * children centred vertically and 4 dp apart, and text at Dimens.widgetTextSize.
 */
package unitcard.widget

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import theme.AppTheme
import theme.Dimens

/**
 * A geofence chip: a dot in the geofence's colour before its name.
 */
@Composable
fun GeoFenceLabel(color: Color, text: String, modifier: Modifier = Modifier) {
    // RoundedCornerShape(50) means 50 percent, so the ends are half circles whatever the chip's
    // height.
    Row(
        modifier.background(AppTheme.colors.background, RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        // An empty 8 dp Row with a circle background draws the coloured dot.
        Row(Modifier.size(8.dp).background(color, CircleShape)) {}
        Text(text, color = AppTheme.colors.textPrimary, fontSize = Dimens.widgetTextSize)
    }
}

/**
 * A widget chip: an icon, when there is one, tinted in color before the text.
 */
@Composable
fun TextValueRow(painter: Painter?, text: AnnotatedString, color: Color, modifier: Modifier = Modifier) {
    Row(
        modifier.background(AppTheme.colors.background, RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        if (painter != null) {
            // The icon is tinted with the same colour as the text; with no painter, the chip holds
            // only the text.
            Image(painter, contentDescription = null, modifier = Modifier.size(16.dp), colorFilter = ColorFilter.tint(color))
        }
        Text(text, color = color, fontSize = Dimens.widgetTextSize)
    }
}
