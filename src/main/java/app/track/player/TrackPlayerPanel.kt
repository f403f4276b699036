/*
 * Builds the track player's controls under the map, and the speed legend. All data comes from one
 * TrackPlayerState value read at the top. Each control either sends a TrackPlayerAction through
 * onUiEvent or calls one of the separate callbacks for menus shown elsewhere. The cursor dot and
 * the legend swatches share the same hex-to-colour helper. Speed units follow the unit's measure
 * system.
 */
package app.track.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.PlaybackUnit
import app.track.model.SpeedRange
import app.track.timeline.TrackPlayerTimeline
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/** The speed unit of a measure system: km/h for the metric ones (0 and 3), else mph. */
private fun speedUnit(measureSystem: Int) = if (measureSystem == 0 || measureSystem == 3) R.string.track_speed_kmh else R.string.track_speed_mph

/**
 * The player's panel under the map: the menu (legend, all events, report, help), the speed at the
 * cursor, the timeline and its controls (previous/next event, play/stop, speed, scale).
 */
@Composable
fun TrackPlayerPanel(
    state: State<TrackPlayerState>,
    onUiEvent: (TrackPlayerAction) -> Unit,
    onOnboardingClick: () -> Unit,
    onLegendClick: () -> Unit,
    onReportClick: (PlaybackUnit?, Long, Long) -> Unit,
    onAllEventsClick: () -> Unit,
    onEventsClick: (List<UnitEvent>) -> Unit,
) {
    val value = state.value
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The dot and the speed appear only when the selected point has a position; otherwise
            // the spacer pushes the menu buttons right on its own. A null speed colour falls back
            // to the default track colour.
            value.selectedTrackPoint?.position?.let { position ->
                Box(modifier = Modifier.size(10.dp).background(color(value.selectedTrackPointSpeed), CircleShape))
                // With no unit info the measure system is taken as 0, so km/h is shown.
                Text(
                    text = "${position.speed} ${stringResource(speedUnit(value.unitInfo?.userMeasureSystem ?: 0))}",
                    modifier = Modifier.padding(start = 6.dp),
                    color = AppTheme.colors.textPrimary,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            TextButton(onClick = onLegendClick) { Text(stringResource(R.string.track_legend)) }
            TextButton(onClick = onAllEventsClick) { Text(stringResource(R.string.all_events)) }
            // The report gets the unit and the interval as they stood at the last composition.
            TextButton(onClick = { onReportClick(value.unitInfo, value.rangeStart, value.rangeEnd) }) { Text(stringResource(R.string.track_report)) }
            TextButton(onClick = onOnboardingClick) { Text(stringResource(R.string.track_help)) }
        }
        // The timeline receives the State object itself, not the value read above; its event
        // blocks go out through onEventsClick.
        TrackPlayerTimeline(uiState = state, handleUiEvent = onUiEvent, showUnitEvents = onEventsClick)
        Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The arrows step the cursor to the previous or next track event.
            Control("‹") { onUiEvent(TrackPlayerAction.MoveToPreviousTrackEvent) }
            // One button toggles playback: both the icon and the sent action follow isPlaying, so
            // a tap while playing sends Stop.
            Image(
                painter = painterResource(if (value.isPlaying) R.drawable.ic_pause else R.drawable.ic_play),
                contentDescription = null,
                modifier = Modifier.size(40.dp).clickable {
                    onUiEvent(if (value.isPlaying) TrackPlayerAction.StopTrackPlayback else TrackPlayerAction.StartTrackPlayback)
                },
            )
            Control("›") { onUiEvent(TrackPlayerAction.MoveToNextTrackEvent) }
            Spacer(modifier = Modifier.weight(1f))
            Control("−") { onUiEvent(TrackPlayerAction.DecreaseTrackPlaybackSpeed) }
            // Shows the multiplier, for example ×100 for X100.
            Text(text = "×${value.playbackSpeed.value}", color = AppTheme.colors.textPrimary)
            Control("+") { onUiEvent(TrackPlayerAction.IncreaseTrackPlaybackSpeed) }
            Spacer(modifier = Modifier.weight(1f))
            Control("−") { onUiEvent(TrackPlayerAction.MinusZoom) }
            // Shows the scale's enum name in lower case, for example x4 for X4.
            Text(text = value.timelineScale.name.lowercase(), color = AppTheme.colors.textPrimary)
            Control("+") { onUiEvent(TrackPlayerAction.PlusZoom) }
        }
    }
}

@Composable
private fun Control(text: String, onClick: () -> Unit) {
    // A fixed 36 dp width gives the one-character buttons equal size.
    TextButton(onClick = onClick, modifier = Modifier.width(36.dp)) { Text(text = text, fontSize = 20.sp) }
}

/**
 * Parses an RRGGBB hex string and ORs in a full alpha byte, so 2196F3 becomes 0xFF2196F3. A label
 * that is not hex throws NumberFormatException.
 */
private fun color(label: String?) = Color(0xFF000000 or (label ?: SpeedFormatter.DEFAULT_COLOR).toLong(16))

/** The speed colours of the track, with the speeds each stands for. */
@Composable
fun TrackLegend(items: List<SpeedRange>, measureSystem: Int, onClose: () -> Unit) {
    // The unit string is resolved once and appended to every row.
    val unit = stringResource(speedUnit(measureSystem))
    Column(modifier = Modifier.fillMaxWidth().background(AppTheme.colors.surface).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = stringResource(R.string.track_legend), fontSize = 18.sp, color = AppTheme.colors.textPrimary, modifier = Modifier.weight(1f))
            Text(text = "✕", modifier = Modifier.clickable(onClick = onClose).padding(8.dp))
        }
        items.forEach { range ->
            Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(16.dp).background(color(range.color)))
                // An open top range prints nothing after the dash: from 120 with a null to gives
                // "120– km/h".
                Text(text = "${range.from}–${range.to?.toString().orEmpty()} $unit", modifier = Modifier.padding(start = 8.dp))
            }
        }
    }
}
