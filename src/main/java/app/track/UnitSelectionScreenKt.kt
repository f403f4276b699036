/*
 * Lays out a scaffold whose top bar pops the back stack and whose body hands the list, with a
 * permission filter and empty-list message, to UnitList in single-select mode; this function
 * supplies only the row content and the reaction to taps. Row taps and leaving the screen both
 * reach the state holder as UnitSelectionEvent values through handleUiEvent, while a newly chosen
 * unit also goes to onUnitSelected as a TrackUnit.
 */
package app.track

import androidx.compose.material.AppBarDefaults
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import rights.AccessRight
import app.track.model.TrackUnit
import app.track.model.toTrackUnit
import app.ui.image.NetworkImage
import app.ui.list.SelectableItem
import theme.AppTheme
import app.ui.topbar.TopBar
import com.poweriotsolutions.powernav.R
import androidx.navigation.NavController
import androidx.compose.ui.Alignment
import unitselection.UnitList
import unitselection.UnitSelectionEvent
import unitselection.UnitSelectionUiState

/**
 * Single-select unit list for tracks. Choosing an unselected unit reports it and pops the
 * navigation back stack.
 */
@Composable
fun UnitSelectionScreen(
    navController: NavController,
    uiState: UnitSelectionUiState,
    handleUiEvent: (UnitSelectionEvent) -> Unit,
    onUnitSelected: (TrackUnit) -> Unit
) {
    val scaffoldState = rememberScaffoldState()
    // Keyed on Unit, the effect is set up once per entry into composition, and its onDispose sends
    // Dispose when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(UnitSelectionEvent.Dispose)
        }
    }
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            TopBar(
                title = stringResource(R.string.reports_object),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                navigationButtonOnClick = { navController.popBackStack() }
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues),
                contentAlignment = Alignment.Center
            ) {
                // permissionFilter is the bitwise or of the VIEW and EXEC_REPORTS masks, so one
                // value carries both rights; emptyMessageId names the text shown for an empty
                // list.
                UnitList(
                    uiState = uiState,
                    handleUiEvent = handleUiEvent,
                    multiSelect = false,
                    permissionFilter = AccessRight.VIEW.mask().or(AccessRight.EXEC_REPORTS.mask()),
                    emptyMessageId = R.string.no_units_for_track
                ) { item ->
                    val title = item.name
                    // Recomputed from uiState on every recomposition, so the highlight follows
                    // state changes.
                    val selected = uiState.selectedUnits.contains(item)
                    SelectableItem(
                        label = {
                            item.iconUrl?.let {
                                // A unit without an icon URL gets an empty label slot.
                                NetworkImage(
                                    url = it,
                                    placeholder = 24,
                                    circleCrop = true
                                )
                            }
                        },
                        title = title,
                        selected = selected,
                        drawArrow = false,
                    ) {
                        // Tapping the selected unit only unselects it and stays on this screen;
                        // tapping another sends SelectUnit, reports the converted unit, then pops
                        // the back stack, in that order, so the callback runs before the screen
                        // leaves.
                        if (uiState.selectedUnits.contains(item)) {
                            handleUiEvent(UnitSelectionEvent.UnselectUnit(item))
                        } else {
                            handleUiEvent(UnitSelectionEvent.SelectUnit(item, false))
                            onUnitSelected(item.toTrackUnit())
                            navController.popBackStack()
                        }
                    }
                }
            }
        })
}
