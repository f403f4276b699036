/*
 * Draws a horizontally scrolling track-playback timeline with one column per hour, and keeps its
 * scroll position and a shared TrackPlayerState in step. The composable reads state and sends
 * TrackPlayerAction events back through handleUiEvent. Its LaunchedEffect blocks turn state
 * changes (play, selected event, zoom, playback point, seek) into animated scrolls of one
 * LazyListState. Most of those scrolls send a follow-up action once they finish. The scroll
 * position also flows back: each change of the first visible item or its offset is reported so the
 * playback time can be recalculated. A lifecycle observer stops playback when the host pauses.
 */
package app.track.timeline

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.track.player.TimelineHour
import app.track.player.TrackPlayerAction
import app.track.player.TrackPlayerState
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.components.TimelineDivider
import theme.AppTheme
import theme.TimelineDividerColor
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.math.ceil

@Composable
fun TrackPlayerTimeline(
    modifier: Modifier = Modifier,
    uiState: State<TrackPlayerState>,
    handleUiEvent: (TrackPlayerAction) -> Unit,
    showUnitEvents: (List<UnitEvent>) -> Unit
) {
    // Coroutines launched from this composition-bound scope outlive the LaunchedEffect that
    // started them, so a later key change does not cancel a scroll that is already running.
    val scope = rememberCoroutineScope()
    // Half of this width is used as start and end content padding, so scroll offset 0 on an item
    // puts that item's start at the middle of the screen, where the playback position is read.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    val lazyRowState = rememberLazyListState()
    // The state holds positions and widths in dp-valued numbers while LazyListState works in
    // pixels; this density converts between the two in every effect below.
    val density = LocalDensity.current

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so the observer is registered again if the owner changes, and onDispose
    // removes it so it never fires for a composition that has left.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE) {
                // Leaving the screen (pause) stops playback, so the scroll animation does not go
                // on in the background.
                handleUiEvent.invoke(TrackPlayerAction.StopTrackPlayback)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Restarts on every frame of scrolling, by user or animation. The pixel offset is turned into
    // dp and rounded up; for example, 101 px at density 2.5 is 40.4 dp, which is sent as 41. The
    // index and the dp offset are then used to derive the playback time.
    LaunchedEffect(lazyRowState.firstVisibleItemIndex, lazyRowState.firstVisibleItemScrollOffset) {
        val timeOffsetInDp = with(density) {
            ceil(lazyRowState.firstVisibleItemScrollOffset.toDp().value).toInt()
        }
        handleUiEvent.invoke(
            TrackPlayerAction.CalculateTrackPlaybackTime(
                lazyRowState.firstVisibleItemIndex,
                timeOffsetInDp
            )
        )
    }

    // Fires once when a scroll starts and once when it stops, sending the flag together with the
    // position at that moment.
    LaunchedEffect(lazyRowState.isScrollInProgress) {
        handleUiEvent.invoke(
            TrackPlayerAction.ShowTimelineScrollIndicator(
                lazyRowState.isScrollInProgress,
                lazyRowState.firstVisibleItemIndex,
                lazyRowState.firstVisibleItemScrollOffset
            )
        )
    }

    // Keyed on stepDurationMs so each new speed starts another linear scroll. When isPlaying
    // turns false the effect restarts and cancels the running animateScrollBy. Linear easing keeps
    // the speed constant between steps.
    LaunchedEffect(uiState.value.isPlaying, uiState.value.stepDurationMs) {
        if (uiState.value.isPlaying) {
            // timelineWidthPx is treated as a dp count and converted to pixels; for example, 300
            // at density 2 scrolls 600 px over stepDurationMs.
            val distancePx = with(density) {
                uiState.value.timelineWidthPx.dp.toPx()
            }
            lazyRowState.animateScrollBy(
                value = distancePx,
                animationSpec = tween(
                    durationMillis = uiState.value.stepDurationMs,
                    easing = LinearEasing
                )
            )
        }
    }

    // Nothing happens while selectedEvent is null or lacks an index or block. The block's offset
    // is read as dp and converted to pixels for animateScrollToItem.
    LaunchedEffect(uiState.value.selectedEvent) {
        val eventIndex = uiState.value.selectedEvent?.index
        val eventBlock = uiState.value.selectedEvent?.block
        if (eventIndex != null && eventBlock != null) {
            val scrollOffset = with(density) {
                eventBlock.offsetPx.dp.toPx().toInt()
            }
            // The await sends MoveToTrackEventOnMap only after the scroll has finished. If another
            // scroll on the same state interrupts this one, the await throws and the action is not
            // sent.
            scope.launch {
                val jobScroll = async {
                    lazyRowState.animateScrollToItem(
                        index = eventIndex,
                        scrollOffset = scrollOffset
                    )
                }
                jobScroll.await()
                handleUiEvent.invoke(TrackPlayerAction.MoveToTrackEventOnMap)
            }
        }
    }

    // The effect re-runs when visibility, scale, hours, hour index or seek offset changes, so a
    // zoom keeps the same moment under the centre line.
    LaunchedEffect(
        uiState.value.isTimelineScrollVisible,
        uiState.value.timelineScale,
        uiState.value.timelineHours,
        uiState.value.hourIndex,
        uiState.value.seekOffsetMs
    ) {
        if (uiState.value.isTimelineScrollVisible) {
            // The seek offset is converted from ms to dp with pixelsPerMinute, then to px. For
            // example, 90000 ms at 4 per minute gives 360000 / 60000 = 6 dp, which is 12 px at
            // density 2. StopZooming is sent only after the scroll lands.
            scope.launch {
                // playback position is in milliseconds, the scale is given per minute
                val offset = with(density) {
                    ((uiState.value.seekOffsetMs * uiState.value.timelineScale.pixelsPerMinute / 60000).toInt()).dp.toPx()
                        .toInt()
                }
                val jobScroll = async {
                    lazyRowState.animateScrollToItem(uiState.value.hourIndex, offset)
                }
                jobScroll.await()
                handleUiEvent.invoke(TrackPlayerAction.StopZooming)
            }
        }
    }

    // A null playbackPoint does nothing. Otherwise the view scrolls to its hour and dp offset,
    // then the map is moved to the matching point.
    LaunchedEffect(uiState.value.playbackPoint) {
        val playbackPoint = uiState.value.playbackPoint ?: return@LaunchedEffect
        scope.launch {
            val jobScroll = async {
                lazyRowState.animateScrollToItem(
                    playbackPoint.hourIndex,
                    with(density) { playbackPoint.offsetPx.dp.toPx().toInt() }
                )
            }
            jobScroll.await()
            handleUiEvent.invoke(TrackPlayerAction.MoveToTrackPointOnMap)
        }
    }

    // Seeking rewinds the list to the first hour at offset 0 before playback is started, so
    // playback always begins from the timeline's start.
    LaunchedEffect(uiState.value.isSeekingPlayback) {
        if (uiState.value.isSeekingPlayback) {
            scope.launch {
                val jobScroll = async {
                    lazyRowState.animateScrollToItem(0, 0)
                }
                jobScroll.await()
                handleUiEvent.invoke(TrackPlayerAction.StartTrackPlayback)
            }
        }
    }

    // Each non-null list of highlighted points is passed to showUnitEvents, then NoOpAction is
    // sent through the state handler.
    LaunchedEffect(uiState.value.highlightedPoints) {
        uiState.value.highlightedPoints?.let {
            showUnitEvents.invoke(it)
            handleUiEvent.invoke(TrackPlayerAction.NoOpAction)
        }
    }

    // The fixed 91 dp height matches the overlay row in TimelineScrollIndicators, so the edge
    // shades cover the whole timeline.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(91.dp)
            .background(AppTheme.colors.timelineBackground),
        contentAlignment = Alignment.CenterStart
    ) {
        // User dragging is disabled during playback, so a drag cannot fight the linear playback
        // scroll.
        LazyRow(
            modifier = Modifier.align(Alignment.Center),
            state = lazyRowState,
            contentPadding = PaddingValues(
                start = screenWidth / 2,
                top = 0.dp,
                end = screenWidth / 2,
                bottom = 0.dp
            ),
            userScrollEnabled = uiState.value.isPlaying == false
        ) {
            // The list is read from the current state each time the LazyRow content recomposes, so
            // a zoom that rebuilds the hours also rebuilds the items.
            val hoursList: List<TimelineHour> = uiState.value.timelineHours
            items(count = hoursList.size, contentType = { index ->
                val hour = hoursList[index]
                null
            }) { pagerIndex: Int ->
                val hour = hoursList[pagerIndex]

                // Each hour column's width comes from the hour's own widthPx, used as dp, so hours
                // can differ in width with the scale.
                Column(
                    modifier = Modifier.width(hour.widthPx.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The marker click stops playback first, then asks to move to the event by
                    // hour index and marker index. The resulting selectedEvent change drives the
                    // scroll effect above.
                    EventMarkers(
                        eventMarkers = hour.eventBlocks,
                        onMarkerClick = { index, _ ->
                            handleUiEvent.invoke(TrackPlayerAction.StopTrackPlayback)
                            handleUiEvent.invoke(
                                TrackPlayerAction.MoveToTrackEvent(
                                    timelineElementIndex = pagerIndex,
                                    trackEventElementIndex = index
                                )
                            )
                        }
                    )

                    TimelineDivider(color = TimelineDividerColor)

                    PlaybackView(segments = hour.movingSegments)

                    TimelineHourBlock(
                        hourData = hour,
                        modifier = Modifier
                            .pointerInput(Unit) {
                                // The handler is keyed on Unit and is never restarted, but it
                                // reads uiState.value when each gesture happens, so it always sees
                                // the current isPlaying. A press during playback stops it at once
                                // and scrolls the press x into the centre.
                                detectTapGestures(
                                    onPress = {
                                        if (uiState.value.isPlaying) {
                                            handleUiEvent.invoke(TrackPlayerAction.StopTrackPlayback)

                                            scope.launch {
                                                lazyRowState.animateScrollToItem(
                                                    pagerIndex,
                                                    it.x.toInt()
                                                )
                                            }
                                        }
                                    },
                                    onTap = {
                                        if (uiState.value.isPlaying == false) {
                                            scope.launch {
                                                lazyRowState.animateScrollToItem(
                                                    pagerIndex,
                                                    it.x.toInt()
                                                )
                                            }
                                        }
                                    }
                                )
                            }
                    )
                }
            }
        }

        // The footer overlays the bottom of the box with the time labels from the state.
        TimelineFooter(
            time = uiState.value.timeLabels,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 6.dp)
        )

        // The left shade shows while isTimelineLoading is true, and the right shade shows while
        // isCheckingPoint is true.
        TimelineScrollIndicators(
            hasContentAbove = uiState.value.isTimelineLoading,
            hasContentBelow = uiState.value.isCheckingPoint,
        )

    }
}

/**
 * Draws two 16 dp translucent black gradients that fade in and out at the left and right edges of
 * the timeline. The weighted spacer pushes the second strip to the right edge.
 */
@Composable
private fun TimelineScrollIndicators(
    hasContentAbove: Boolean,
    hasContentBelow: Boolean
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(91.dp)
    ) {
        AnimatedVisibility(
            visible = hasContentAbove,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .width(16.dp)
                    .fillMaxHeight()
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Black.copy(alpha = 0.2f), Color.Transparent)
                        )
                    )
            )
        }

        Spacer(modifier = Modifier.weight(1f))

        AnimatedVisibility(
            visible = hasContentBelow,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            Box(
                modifier = Modifier
                    .width(16.dp)
                    .fillMaxHeight()
                    .background(
                        Brush.horizontalGradient(
                            listOf(Color.Transparent, Color.Black.copy(alpha = 0.2f))
                        )
                    )
            )
        }
    }
}
