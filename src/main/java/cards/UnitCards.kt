/*
 * Draws two Compose unit cards that share one private header row with the icon, the name, and
 * refresh and close buttons. UnitCard adds status, address and geofence texts read from the
 * presenter's state flow, then a widget row whose holder is rebuilt only when the card state
 * changes. UnitCardCompact adds only a status line built straight from the unit, and shows it only
 * when expanded. Both cards leave refresh and close to the caller's callbacks.
 */
package cards

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import uistate.UnitCardUiHolder
import uistate.UnitCardUiState
import unitcard.widget.GeoFenceWidgetRow
import unitcard.widget.UnitCardWidgetRow
import unitinfo.UnitInfo
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.poweriotsolutions.powernav.R
import image.GlideImage
import model.unitStatusText
import theme.AppTheme
import theme.itemPadding
import unitcard.UnitCardPresenter
import unitcard.UnitCardState

/**
 * The unit card of the details' info tab: icon, name, status and the address of the unit's
 * position, with refresh and close.
 */
@Composable
fun UnitCard(
    presenter: UnitCardPresenter,
    state: UnitCardState,
    isExpanded: Boolean,
    shape: Shape,
    onRefresh: () -> Unit,
    onClose: () -> Unit
) {
    // The card recomposes whenever the presenter's flow emits new texts; the state argument only
    // supplies the unit.
    val texts by presenter.state.collectAsState()
    Column(Modifier.fillMaxWidth().background(AppTheme.colors.background, shape).padding(itemPadding)) {
        CardHeader(state, onRefresh, onClose)
        Text(texts.status, color = AppTheme.colors.textSecondary, maxLines = if (isExpanded) 3 else 1)
        // An empty address adds no blank row.
        if (texts.address.isNotEmpty()) {
            Text(texts.address, color = AppTheme.colors.textSecondary, maxLines = if (isExpanded) 3 else 1, overflow = TextOverflow.Ellipsis)
        }
        if (texts.geofences.isNotEmpty()) GeoFenceWidgetRow(texts.geofences, Modifier.padding(top = itemPadding))
        // Keyed on state, so a new card state builds a new holder from the presenter, while
        // recompositions with the same state keep the old one.
        val holder = remember(state) { UnitCardUiHolder(presenter.cardState(state.unit)) }
        UnitCardWidgetRow(holder, UnitCardUiState(UnitInfo(state.unit, null)), Modifier.padding(top = itemPadding))
    }
}

/**
 * The unit card of the history tab: the unit's name and status in one line, with refresh and
 * close.
 */
@Composable
fun UnitCardCompact(state: UnitCardState, isExpanded: Boolean, onRefresh: () -> Unit, onClose: () -> Unit) {
    Column(Modifier.fillMaxWidth().background(AppTheme.colors.background, RectangleShape).padding(itemPadding)) {
        CardHeader(state, onRefresh, onClose)
        // When collapsed, the compact card shows just the header.
        if (isExpanded) {
            // The status is computed from the unit on each composition instead of being read from
            // a presenter flow.
            Text(unitStatusText(state.unit, LocalContext.current), color = AppTheme.colors.textSecondary, maxLines = 1)
        }
    }
}

@Composable
private fun CardHeader(state: UnitCardState, onRefresh: () -> Unit, onClose: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(itemPadding)) {
        // A unit without an icon URL gets no image, and its name starts the row.
        state.unit.iconUrl?.let { GlideImage(it, hasBorder = true) }
        // A weight of 1 gives the name all the width the icon and buttons leave, and long names
        // are cut with an ellipsis so both buttons stay visible.
        Text(
            state.unit.name,
            Modifier.weight(1f),
            color = AppTheme.colors.textPrimary,
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        IconButton(onClick = onRefresh) {
            Icon(painterResource(R.drawable.ic_refresh), contentDescription = stringResource(R.string.unit_card_refresh))
        }
        IconButton(onClick = onClose) {
            Icon(painterResource(R.drawable.ic_close), contentDescription = stringResource(R.string.ui_kit_back))
        }
    }
}
