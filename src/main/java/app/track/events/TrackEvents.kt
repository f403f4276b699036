/*
 * Shows track events in Compose: a title for each event chosen by its kind, a details block for
 * the event selected in the player state, and a clickable list of the state's track events. Both
 * views get their titles from eventTitleRes. The details block formats its time through
 * mapUnitEvents with the state's time zone, while list rows show the time already stored in each
 * item. A row tap only hands its event to onEventClick.
 */
package app.track.events

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.annotation.StringRes
import app.events.mapUnitEvents
import app.track.model.TrackEventType
import app.track.player.TrackPlayerState
import app.ui.divider.AppDivider
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/** The title of an event of a track: the name of its kind. */
@StringRes
fun eventTitleRes(event: UnitEvent): Int =
    when (TrackEventType.of(event.type)) {
        // Each kind has its own title. Types that TrackEventType.of maps to null fall through to
        // the generic track title, and so do IMAGES and VIDEO.
        TrackEventType.FUEL_DRAINS -> R.string.track_fuel_drains
        TrackEventType.FUEL_FILLING -> R.string.track_fuel_filling
        TrackEventType.CHARGES -> R.string.track_charges
        TrackEventType.REGISTERED_EVENTS -> R.string.track_registered_events
        TrackEventType.SPEEDING -> R.string.track_speeding
        TrackEventType.PARKING -> R.string.track_parking
        else -> R.string.track
    }

/** The event chosen on the map or in a list: when and where it happened and its trigger. */
@Composable
fun EventDetails(state: State<TrackPlayerState>) {
    val value = state.value
    // Returns before composing anything when no event is selected, so the block takes no space.
    val event = value.selectedUnitEvent ?: return
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text(text = stringResource(eventTitleRes(event)), fontSize = 18.sp, color = AppTheme.colors.textPrimary)
        // The event is wrapped in a one-item list so that mapUnitEvents formats its time in the
        // state's zone; single() needs that call to return exactly one item.
        DetailRow(stringResource(R.string.track_event_time), mapUnitEvents(listOf(event), value.timeZone).single().time)
        // Shown only when the event has a from point; coordinates print with five decimals, so
        // 52.123456 shows as 52.12346.
        event.from?.let { DetailRow(stringResource(R.string.track_event_position), "%.5f, %.5f".format(it.latitude, it.longitude)) }
        // The trigger row is left out when triggerType is null.
        event.triggerType?.let { DetailRow(stringResource(R.string.track_event_trigger), it) }
    }
}

/**
 * Emits two Texts with no container of its own, so they stack inside the caller's Column.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Text(text = label, fontSize = 12.sp, color = AppTheme.colors.secondaryText, modifier = Modifier.padding(top = 8.dp))
    Text(text = value, fontSize = 15.sp, color = AppTheme.colors.textPrimary)
}

/** All events of the track, or the events of one group, in time order. */
@Composable
fun EventsList(state: State<TrackPlayerState>, onEventClick: (UnitEvent) -> Unit) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Rows keep the order of trackEvents as stored in the state; nothing is sorted here.
        items(state.value.trackEvents) { item ->
            Column(modifier = Modifier.fillMaxWidth().clickable { onEventClick(item.event) }.padding(16.dp)) {
                Text(text = stringResource(eventTitleRes(item.event)), fontSize = 15.sp, color = AppTheme.colors.textPrimary)
                Text(text = item.time, fontSize = 12.sp, color = AppTheme.colors.secondaryText)
            }
            // A divider follows every row, the last one included.
            AppDivider()
        }
    }
}
