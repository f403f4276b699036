/*
 * Hosts track navigation between two destinations: track setup, which is the start route, and unit
 * selection. The track setup and unit selection view models are created once at graph level, so
 * both destinations share the same instances. Entering unit selection hides the bottom bar and
 * seeds its list from the unit in the track setup state. A unit picked there is sent back to the
 * track setup view model.
 */
package track.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.track.TrackSetupScreen
import app.track.TrackSetupAction as TrackSetupUiEvent
import app.track.TrackSetupViewModel
import app.track.UnitSelectionScreen
import app.track.model.SelectionProperties as DateTimeArgs
import app.track.model.TrackPlayerParameters
import com.jalberix.bravaro.di.component.daggerViewModel
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.presentation.MainActivity
import unitselection.ItemListUiEvent
import unitselection.UnitSelectionViewModel

@Composable
fun TrackNavigationGraph(
    navController: NavHostController,
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    openDateTimePicker: (DateTimeArgs) -> Unit,
    openTrackPlayer: (TrackPlayerParameters, TrackCardConfigurationDomain) -> Unit,
) {
    // Requires the composition's context to be MainActivity, or the cast throws.
    val component = (LocalContext.current as MainActivity).appComponent

    val trackSetupViewModel: TrackSetupViewModel = daggerViewModel {
        component.getTrackSetupViewModel()
    }

    // The explicit key keeps this instance apart from view models of the same type created under
    // other keys.
    val unitSelectionViewModel: UnitSelectionViewModel = daggerViewModel(key = "tracks") {
        component.unitSelectionViewModel()
    }

    NavHost(navController, "screen_track_setup") {
        composable("screen_track_setup") {
            // Keyed on Unit, so this runs once each time the destination enters composition, not
            // on every recomposition.
            LaunchedEffect(Unit) {
                onToggleBottomNavigationBarVisibility(true)
            }
            val uiState by trackSetupViewModel.uiState.collectAsState()
            val effects = trackSetupViewModel.effects
            TrackSetupScreen(
                navController,
                uiState,
                effects,
                trackSetupViewModel::onUiEvent,
                openDateTimePicker,
                openTrackPlayer,
            )
        }
        composable("screen_unit_selection") {
            LaunchedEffect(Unit) {
                onToggleBottomNavigationBarVisibility(false)
                // Preselect the unit currently chosen in the track setup
                val selectedUnit = trackSetupViewModel.uiState.value.unit
                unitSelectionViewModel.handleUiEvent(
                    ItemListUiEvent.UnitsLoaded(if (selectedUnit != null) listOf(selectedUnit.id) else emptyList()),
                )
            }
            val uiState by unitSelectionViewModel.uiState.collectAsState()
            // The last lambda sends the chosen unit to the track setup view model as SetUnit.
            UnitSelectionScreen(
                navController,
                uiState,
                unitSelectionViewModel::handleUiEvent,
                { unitModel ->
                    trackSetupViewModel.onUiEvent(TrackSetupUiEvent.SetUnit(unitModel))
                },
            )
        }
    }
}
