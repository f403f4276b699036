/*
 * Renders the track setup form: a unit selector, a start and end interval shown in the server's
 * time zone, event-marker checkboxes with a tri-state select-all, and a show-track button, plus a
 * blocking overlay while a track is built. The screen keeps no form state of its own; it reads
 * everything from uiState and turns each user input into a TrackSetupAction passed to
 * handleUiEvent. Side effects run in three LaunchedEffect blocks: one announces that the screen
 * opened, one opens the date-time picker when uiState carries selection properties, and one
 * collects build results to open the player or show a snackbar. Snackbars go through a Mutex so
 * the shared severity always matches the message on screen.
 */
package app.track

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.interval.DatePreset as ChangeIntervalValue
import app.util.DateTimeFormatter as DateFormatter
import app.track.model.SelectionProperties as DateTimePickerParams
import app.track.model.TrackEventType
import app.track.model.TrackPlayerParameters
import app.track.model.createTrackEventMarkers
import app.ui.checkbox.AppTriStateCheckbox
import presentation.button.AppButton
import app.ui.controls.SelectionField
import app.ui.divider.AppDivider
import app.ui.items.IntervalPicker
import app.ui.items.TrackEventMarkerItem
import app.ui.progress.AppProgressIndicator
import app.ui.snackbar.AppSnackbar
import app.ui.snackbar.Severity
import app.ui.spacer.VerticalSpacer
import theme.AppTheme
import theme.buttonCornerRadius
import theme.rowBottomPadding
import theme.rowEndPadding
import theme.screenPadding
import theme.sectionTitleTextSize
import theme.topSpacerHeight
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.poweriotsolutions.powernav.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Each action goes through handleUiEvent, and the screen redraws from the uiState that comes back.
 * trackBuildResults may be null, and the collecting effect then stays idle. openDateTimePicker and
 * openTrackPlayer are called only from effects, never directly from a click.
 */
@Composable
fun TrackSetupScreen(
    navController: NavController,
    uiState: TrackSetupUiState,
    trackBuildResults: Flow<TrackBuildResult>?,
    handleUiEvent: (TrackSetupAction) -> Unit,
    openDateTimePicker: (DateTimePickerParams) -> Unit,
    openTrackPlayer: (TrackPlayerParameters, TrackCardConfigurationDomain) -> Unit,
) {
    val context = LocalContext.current
    rememberScaffoldState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // This is the one severity value that AppSnackbar reads at the bottom of the screen. It is
    // written only while snackbarMutex is held, right before the matching showSnackbar call.
    var severity by remember { mutableStateOf(Severity.INFO) }
    // The lock is held for the whole showSnackbar call. A second message therefore cannot change
    // severity until the first snackbar is gone, so an INFO message never recolours an ERROR one
    // still showing.
    val snackbarMutex = remember { Mutex() }
    // The marker list is built once from the context and kept across recompositions. It is never
    // reassigned, so the only filtering is done at display time.
    val trackEventMarkers by remember { mutableStateOf(createTrackEventMarkers(context)) }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        handleUiEvent(TrackSetupAction.ScreenOpened)
    }

    // This runs whenever the selection properties change and does nothing while they are null.
    // Because the value is the key, the same properties object does not reopen the picker on
    // recomposition. DateTimePickerOpened is sent only after the picker has been asked to open.
    LaunchedEffect(uiState.intervalSelectionProperties) {
        uiState.intervalSelectionProperties?.let {
            openDateTimePicker(it)
            handleUiEvent(TrackSetupAction.DateTimePickerOpened)
        }
    }

    // The flow instance is the key. Supplying a new flow cancels collection of the old one and
    // starts on the new one. collect suspends for as long as the flow emits, so results are
    // handled one at a time in emission order.
    LaunchedEffect(trackBuildResults) {
        trackBuildResults?.collect { result ->
            when (result) {
                is TrackBuildResult.BuildSuccess -> {
                    // On success, the analytics event is posted before the player is opened.
                    handleUiEvent(
                        TrackSetupAction.PostAnalytics(
                            event = "tracks_executes",
                            parameter = "track_exec_origin",
                            value = "track_tab",
                        )
                    )
                    openTrackPlayer(result.trackPlayerParameters, result.trackCardConfiguration)
                }

                // A failed build posts the same analytics event as NoData; only the message text
                // and the ERROR severity differ.
                TrackBuildResult.BuildError -> {
                    handleUiEvent(TrackSetupAction.PostAnalytics(event = "tracks_failed_executes"))
                    // Set under the lock, just before this snackbar is shown, so AppSnackbar,
                    // which reads this shared state, renders with the error severity.
                    // showSnackbar suspends until the snackbar is dismissed. Launching it in the
                    // screen scope lets the collector move on to TrackBuildResultHandled and the
                    // next result without waiting.
                    scope.launch {
                        // The string is resolved before the lock is taken, so waiting for an
                        // earlier snackbar does not delay the lookup.
                        val message = context.getString(R.string.something_went_wrong_try_again)
                        snackbarMutex.withLock {
                            severity = Severity.ERROR
                            snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
                        }
                    }
                }

                // NoData is reported with INFO severity, so it renders unlike a build error even
                // though both count as failed executions.
                TrackBuildResult.NoData -> {
                    handleUiEvent(TrackSetupAction.PostAnalytics(event = "tracks_failed_executes"))
                    scope.launch {
                        val message = context.getString(R.string.no_data_for_selected_interval)
                        snackbarMutex.withLock {
                            severity = Severity.INFO
                            snackbarHostState.showSnackbar(message, duration = SnackbarDuration.Short)
                        }
                    }
                }
            }
            // This is sent after every result, whichever branch ran. For the two failure cases it
            // goes out as soon as the snackbar coroutine is launched, before that snackbar is
            // shown or dismissed.
            handleUiEvent(TrackSetupAction.TrackBuildResultHandled)
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(text = stringResource(R.string.track)) }) },
        backgroundColor = AppTheme.colors.screenBackground,
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize()) {
            Column {
                // weight(1f) gives the form all height left over after the button column below,
                // which keeps the show-track button pinned to the bottom.
                Box(modifier = Modifier.weight(1f)) {
                    // The Scaffold's insets are applied only to the form. The bottom button column
                    // is laid out without them.
                    Column(modifier = Modifier.padding(paddingValues)) {
                        VerticalSpacer(height = topSpacerHeight)
                        val unit = uiState.unit
                        // The field shows the selected unit's name, or the not-set text when no
                        // unit is chosen. Tapping it navigates to the unit selection route, not
                        // through handleUiEvent.
                        SelectionField(
                            modifier = Modifier
                                .height(64.dp)
                                .background(AppTheme.colors.surface),
                            title = stringResource(R.string.reports_object),
                            icon = R.drawable.ic_units,
                            value = if (unit != null) unit.name else stringResource(R.string.not_set),
                            showTopDivider = false,
                            showBottomDivider = false,
                            onClick = { navController.openUnitSelection() },
                        )
                        AppDivider()

                        val serverTime: ServerTime? = uiState.serverTime
                        val startDate: Long? = uiState.fromInMs
                        val endDate: Long? = uiState.toInMs
                        val intervalTitle = stringResource(R.string.reports_interval)

                        // Each of the four strings is empty unless both the server time and that
                        // end's timestamp are known. For example, with fromInMs set but serverTime
                        // still null, all four are empty. The formatting uses the server's time
                        // zone rather than the device's.
                        val startDateText = if (serverTime != null && startDate != null) {
                            DateFormatter.formatDate(context, startDate, serverTime.timeZone)
                        } else {
                            ""
                        }
                        val startTimeText = if (serverTime != null && startDate != null) {
                            DateFormatter.formatTime(context, startDate, serverTime.timeZone)
                        } else {
                            ""
                        }
                        val endDateText = if (serverTime != null && endDate != null) {
                            DateFormatter.formatDate(context, endDate, serverTime.timeZone)
                        } else {
                            ""
                        }
                        val endTimeText = if (serverTime != null && endDate != null) {
                            DateFormatter.formatTime(context, endDate, serverTime.timeZone)
                        } else {
                            ""
                        }
                        // The picker only displays the strings it is given. Its start, end and
                        // interval callbacks each become one action for the handler.
                        IntervalPicker(
                            title = intervalTitle,
                            startDate = startDateText,
                            startTime = startTimeText,
                            endDate = endDateText,
                            endTime = endTimeText,
                            readOnly = false,
                            onStartDateClick = { onStartDateClick(handleUiEvent) },
                            onEndDateClick = { onEndDateClick(handleUiEvent) },
                            onIntervalSelected = { interval -> onIntervalSelected(handleUiEvent, interval) },
                        )

                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    start = screenPadding,
                                    top = screenPadding,
                                    end = rowEndPadding,
                                    bottom = rowBottomPadding,
                                ),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                text = stringResource(R.string.markers),
                                modifier = Modifier.weight(1f),
                                color = AppTheme.colors.secondaryText,
                                fontSize = sectionTitleTextSize,
                                fontWeight = FontWeight.ExtraBold,
                            )
                            // A null value means the selection is neither all nor none, so it is
                            // drawn as the indeterminate mark.
                            val toggleState = when (uiState.areAllTrackEventMarkersSelected) {
                                true -> ToggleableState.On
                                false -> ToggleableState.Off
                                null -> ToggleableState.Indeterminate
                            }
                            // Through onToggleAllChanged, a click when all markers are selected
                            // clears them. When the box is Off or Indeterminate, a click selects
                            // all.
                            AppTriStateCheckbox(
                                state = toggleState,
                                onClick = { onToggleAllChanged(uiState, handleUiEvent) },
                            )
                        }

                        LazyColumn {
                            // Registered events are listed only when the state allows them
                            val markers = if (uiState.allowEvents) {
                                trackEventMarkers
                            } else {
                                // With events not allowed, only the REGISTERED_EVENTS entry is
                                // dropped. The filtered list is rebuilt whenever this lazy content
                                // is recomposed.
                                trackEventMarkers.filter { it.type != TrackEventType.REGISTERED_EVENTS }
                            }
                            // Whether a row is checked is a simple membership test on the selected
                            // marker types in uiState.
                            items(markers) { marker ->
                                TrackEventMarkerItem(
                                    icon = {
                                        Image(
                                            painter = painterResource(marker.icon),
                                            contentDescription = null,
                                        )
                                    },
                                    text = stringResource(marker.label),
                                    selected = uiState.selectedTrackEventMarkers.contains(marker.type),
                                    enabled = true,
                                    showDivider = false,
                                    onClick = {
                                        handleUiEvent(
                                            if (uiState.selectedTrackEventMarkers.contains(marker.type)) {
                                                // The click picks select or unselect from the
                                                // uiState captured at composition, so it relies on
                                                // the state having been redrawn after the previous
                                                // click.
                                                TrackSetupAction.UnselectTrackEventMarker(marker.type)
                                            } else {
                                                TrackSetupAction.SelectTrackEventMarker(marker.type)
                                            },
                                        )
                                    },
                                )
                            }
                        }
                    }
                }

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(AppTheme.colors.surface),
                ) {
                    // All five conditions must hold for the button to be enabled. For example,
                    // with a unit, server time and both timestamps set but no marker selected, the
                    // button stays disabled.
                    val canShowTrack = !(uiState.unit == null || uiState.serverTime == null ||
                        uiState.fromInMs == null || uiState.toInMs == null ||
                        uiState.selectedTrackEventMarkers.isEmpty())
                    // Pressing the button only sends ShowTrackBuilding. The outcome arrives later
                    // through trackBuildResults.
                    AppButton(
                        text = stringResource(R.string.show_track),
                        modifier = Modifier.padding(screenPadding),
                        enabled = canShowTrack,
                        onClick = { onShowTrackClick(handleUiEvent) },
                    )
                }
            }

            // The loading indicator is drawn inside the outer Box after the form, so it sits on
            // top of the form's content.
            if (uiState.loading) {
                AppProgressIndicator()
            }

            if (uiState.trackBuilding) {
                // Overlay that blocks the screen while the track is being built
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(AppTheme.colors.overlay)
                        .clickable(enabled = false) {},
                    contentAlignment = Alignment.Center,
                ) {
                    // The spinner is centred by the Box's contentAlignment, while the cancel
                    // button overrides that and sits at the bottom.
                    CircularProgressIndicator()
                    // Cancelling only sends an action. The overlay stays until
                    // uiState.trackBuilding turns false.
                    Button(
                        onClick = { onCancelTrackBuildingClick(handleUiEvent) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(screenPadding)
                            .align(Alignment.BottomCenter),
                        contentPadding = PaddingValues(screenPadding),
                        shape = RoundedCornerShape(buttonCornerRadius),
                        colors = ButtonDefaults.outlinedButtonColors(backgroundColor = AppTheme.colors.surface),
                    ) {
                        Text(text = stringResource(R.string.cancel))
                    }
                }
            }
        }
    }

    // The snackbar host is emitted after the Scaffold rather than through its snackbarHost slot.
    // Each snackbar is drawn by AppSnackbar using the current shared severity.
    Box(modifier = Modifier.fillMaxSize()) {
        SnackbarHost(snackbarHostState) {
            AppSnackbar(it, severity)
        }
    }
}

private fun NavController.openUnitSelection() {
    // The route string must match the route registered for the unit selection screen in the
    // navigation graph, or navigate will fail.
    navigate("screen_unit_selection")
}

/**
 * This forwards a start date tap as SelectStartDate. Opening the picker happens only if the
 * resulting state carries selection properties.
 */
private fun onStartDateClick(
    handleUiEvent: (TrackSetupAction) -> Unit,
) {
    handleUiEvent(TrackSetupAction.SelectStartDate)
}

/**
 * This forwards an end date tap as SelectEndDate and follows the same picker path as the start
 * date.
 */
private fun onEndDateClick(
    handleUiEvent: (TrackSetupAction) -> Unit,
) {
    handleUiEvent(TrackSetupAction.SelectEndDate)
}

/**
 * The chosen preset is passed on unchanged inside ChangeInterval.
 */
private fun onIntervalSelected(
    handleUiEvent: (TrackSetupAction) -> Unit,
    selectedItem: ChangeIntervalValue,
) =
    handleUiEvent(TrackSetupAction.ChangeInterval(selectedItem))

/**
 * Only an explicit true counts as all selected. Both false and null, shown as Off and
 * Indeterminate, lead to ToggleAllMarkers.
 */
private fun onToggleAllChanged(
    uiState: TrackSetupUiState,
    handleUiEvent: (TrackSetupAction) -> Unit,
) =
    handleUiEvent(
        if (uiState.areAllTrackEventMarkersSelected == true) {
            TrackSetupAction.ClearSelection
        } else {
            TrackSetupAction.ToggleAllMarkers
        },
    )

/**
 * This starts a build request whose results come back through the trackBuildResults flow.
 */
private fun onShowTrackClick(
    handleUiEvent: (TrackSetupAction) -> Unit,
) = handleUiEvent(TrackSetupAction.ShowTrackBuilding)

/**
 * Sent only from the cancel button on the building overlay.
 */
private fun onCancelTrackBuildingClick(
    handleUiEvent: (TrackSetupAction) -> Unit,
) = handleUiEvent(TrackSetupAction.CancelTrackBuilding)
