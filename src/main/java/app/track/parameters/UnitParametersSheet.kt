/*
 * Renders the track card for the point under the cursor: the unit name and time, then collapsible
 * panels for message parameters and sensor values. Open and closed states are not held here. The
 * expanded flags come from the card configuration in the player state. A header tap only sends a
 * change action, so a panel opens or closes once a new state comes back.
 */
package app.track.parameters

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.track.player.TrackPlayerAction
import app.track.player.TrackPlayerState
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/**
 * The track card: the unit and the cursor's time, then the message parameters and the sensor
 * values of the track point under the cursor, each in a panel that opens and closes.
 */
@Composable
fun UnitParametersSheet(state: TrackPlayerState, onUiEvent: (TrackPlayerAction) -> Unit) {
    val point = state.selectedTrackPoint
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(text = state.unitInfo?.name.orEmpty(), fontSize = 18.sp, color = AppTheme.colors.textPrimary)
        // The date comes before the time. listOfNotNull drops the date when it is null, so the
        // line then shows only the time.
        Text(text = listOfNotNull(state.timeLabels.second, state.timeLabels.first).joinToString(" "), color = AppTheme.colors.secondaryText)
        // With no selected point both panels get empty lists, so an opened panel shows only its
        // header.
        Panel(stringResource(R.string.track_parameters), state.trackCardConfiguration.parametersExpanded, point?.parameters?.toList().orEmpty()) {
            onUiEvent(TrackPlayerAction.ChangeParametersPanelState)
        }
        // Only the sensor map's values are listed; its keys are dropped, and each value is already
        // a name and value pair.
        Panel(stringResource(R.string.track_sensors), state.trackCardConfiguration.sensorsExpanded, point?.sensors?.values?.toList().orEmpty()) {
            onUiEvent(TrackPlayerAction.ChangeSensorsPanelState)
        }
    }
}

@Composable
private fun Panel(title: String, expanded: Boolean, rows: List<Pair<String, String>>, onToggle: () -> Unit) {
    // The whole header row is the tap target, not just the arrow.
    Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onToggle).padding(top = 16.dp, bottom = 8.dp)) {
        Text(text = title, fontSize = 15.sp, color = AppTheme.colors.textPrimary)
        Spacer(modifier = Modifier.weight(1f))
        Text(text = if (expanded) "▲" else "▼", color = AppTheme.colors.secondaryText)
    }
    // Rows are composed only while the panel is expanded, so a closed panel costs nothing but its
    // header.
    if (expanded) {
        rows.forEach { (name, value) ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                Text(text = name, color = AppTheme.colors.secondaryText, modifier = Modifier.weight(1f))
                Text(text = value, color = AppTheme.colors.textPrimary)
            }
        }
    }
}
