/*
 * Collects the view model's state and hands it to the shared editor, adding one row that shows the
 * chosen parameter and opens its selection screen; all edits go to handleUiEvent.
 */
package paraminmessage

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import notifications.type.EditorField
import notifications.type.NotificationTypeScreen
import notifications.type.UpdateResult

/** The editor of a parameter-in-message notification: the shared fields and the parameter. */
@Composable
fun ParamInMessageScreen(
    viewModel: ParamInMessageViewModel,
    onNavigateToSelectUnits: () -> Unit,
    onNavigateToSelectParam: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (UpdateResult) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    NotificationTypeScreen(
        stringResource(R.string.notification_param_in_msg_name), uiState, viewModel::handleUiEvent,
        onNavigateToSelectUnits, onNavigateBack, onNotificationProcessingStatus
    ) {
        // The parameter text is shown as it stands, so the row's value is empty while no parameter
        // is chosen.
        EditorField(
            stringResource(R.string.notification_parameter), R.drawable.ic_notification_type_parameter_in_message,
            uiState.param, onNavigateToSelectParam
        )
    }
}
