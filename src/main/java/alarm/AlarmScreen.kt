/*
 * Shows the alarm notification editor by handing the shared notification-type screen the alarm's
 * title, the view model's current state and its event handler, together with the navigation and
 * status callbacks.
 */
package alarm

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import notifications.type.NotificationTypeScreen
import notifications.type.UpdateResult

/** The editor of an alarm (SOS) notification. */
@Composable
fun AlarmScreen(
    viewModel: AlarmViewModel,
    onNavigateToSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (UpdateResult) -> Unit,
) {
    // Collecting the state flow recomposes this screen each time the view model publishes a new
    // state.
    val uiState by viewModel.uiState.collectAsState()
    NotificationTypeScreen(
        stringResource(R.string.notification_alarm_name), uiState, viewModel::handleUiEvent,
        onNavigateToSelectUnits, onNavigateBack, onNotificationProcessingStatus
    )
}
