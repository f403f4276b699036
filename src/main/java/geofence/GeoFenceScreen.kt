/*
 * Shows the geofence notification editor. It observes the view model's state and passes it,
 * together with the view model's event handler and the navigation callbacks, to the shared
 * notification screen. Into that screen it adds one field for the watched geofences.
 */
package geofence

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import notifications.type.EditorField
import notifications.type.NotificationTypeScreen
import notifications.type.UpdateResult
import notifications.type.namesOrCount

/** The editor of a geofence notification: the shared fields and the geofences it watches. */
@Composable
fun GeoFenceScreen(
    viewModel: GeoFenceViewModel,
    onNavigateToSelectUnits: () -> Unit,
    onNavigateToSelectGeoFences: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (UpdateResult) -> Unit,
) {
    // collectAsState recomposes the screen each time uiState emits a new state.
    val uiState by viewModel.uiState.collectAsState()
    NotificationTypeScreen(
        stringResource(R.string.notification_geofences_name), uiState, viewModel::handleUiEvent,
        onNavigateToSelectUnits, onNavigateBack, onNotificationProcessingStatus
    ) {
        // The field's text comes from namesOrCount over the selected geofences' names; tapping it
        // calls onNavigateToSelectGeoFences.
        EditorField(
            stringResource(R.string.geofences), R.drawable.ic_notification_type_geofences,
            namesOrCount(uiState.geoFences.map { it.name }), onNavigateToSelectGeoFences
        )
    }
}
