/*
 * Plugs a speed-limit field into the shared notification editor. The view model's state drives
 * both the common layout and the field, and edits to the field go back through setMaxSpeed.
 */
package speed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.poweriotsolutions.powernav.R
import notifications.type.NotificationTypeScreen
import notifications.type.UpdateResult

/** The editor of a speed notification: the shared fields and the speed limit. */
@Composable
fun SpeedNotificationScreen(
    viewModel: SpeedViewModel,
    onNavigateToSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (UpdateResult) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    NotificationTypeScreen(
        stringResource(R.string.notification_speed_name), uiState, viewModel::handleUiEvent,
        onNavigateToSelectUnits, onNavigateBack, onNotificationProcessingStatus
    ) {
        // Input is cleaned before it reaches the view model: non-digits are removed and at most
        // three digits are kept, so typing "12a34" gives 123. An edit that leaves no digits, such
        // as clearing the field, is ignored. The field then keeps showing the last speed, because
        // its value is always the state's number.
        OutlinedTextField(
            value = uiState.maxSpeed.toString(),
            onValueChange = { text -> text.filter { it.isDigit() }.take(3).toIntOrNull()?.let(viewModel::setMaxSpeed) },
            label = { Text(stringResource(R.string.notification_max_speed)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        )
    }
}
