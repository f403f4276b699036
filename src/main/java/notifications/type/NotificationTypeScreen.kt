/*
 * Draws the shared part of every notification editor from a NotificationTypeUiState and turns each
 * user action into a NotificationTypeUiEvent for onUiEvent. Navigation and the save result leave
 * through their own callbacks. Each type screen adds its own rows through fields, which are placed
 * between the units row and event registration.
 */
package notifications.type

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.controls.SelectionField
import app.ui.progress.AppProgressIndicator
import app.ui.topbar.TopBar
import com.poweriotsolutions.powernav.R
import presentation.button.AppButton
import theme.AppTheme

/**
 * The editor every notification type shares: name, units, the type's own fields, event
 * registration (where the build allows it, isDirty) and Save. A finished save is reported once
 * through onNotificationProcessingStatus.
 */
@Composable
fun NotificationTypeScreen(
    title: String,
    uiState: NotificationTypeUiState,
    onUiEvent: (NotificationTypeUiEvent) -> Unit,
    onNavigateToSelectUnits: () -> Unit,
    onNavigateBack: () -> Unit,
    onNotificationProcessingStatus: (UpdateResult) -> Unit,
    fields: @Composable ColumnScope.() -> Unit = {},
) {
    // Keyed on result: a new non-null result is reported once, recompositions with the same result
    // do not report it again, and null reports nothing.
    LaunchedEffect(uiState.result) {
        uiState.result?.let(onNotificationProcessingStatus)
    }
    Scaffold(
        topBar = { TopBar(title, AppBarDefaults.topAppBarWindowInsets, onNavigateBack) },
        backgroundColor = AppTheme.colors.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            // The column scrolls so that long type fields stay reachable; the padding applies
            // inside the scrolled content.
            Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
                OutlinedTextField(
                    value = uiState.name,
                    onValueChange = { onUiEvent(NotificationTypeUiEvent.EnterNotificationName(it)) },
                    label = { Text(stringResource(R.string.notification_name)) },
                    isError = uiState.isNameInvalid,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                if (uiState.isNameInvalid) ErrorText(stringResource(R.string.notification_name_empty))
                // Example: units named A and B show "A, B"; if one of the names is blank, the row
                // shows "2".
                EditorField(stringResource(R.string.notification_units), R.drawable.ic_car_default, namesOrCount(uiState.units.map { it.name }), onNavigateToSelectUnits)
                if (uiState.isUnitsInvalid) ErrorText(stringResource(R.string.notification_units_not_selected))
                fields()
                if (uiState.isDirty) {
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.notification_register_event), modifier = Modifier.weight(1f), color = AppTheme.colors.textPrimary)
                        // Sends the new checked value; the switch shows the state rather than
                        // keeping its own.
                        Switch(
                            checked = uiState.isEventRegistrationEnabled,
                            onCheckedChange = { onUiEvent(NotificationTypeUiEvent.ToggleEventRegistration(it)) },
                        )
                    }
                }
                // Disabled while loading, so a second Save can't start while one is running.
                AppButton(stringResource(R.string.save), Modifier.fillMaxWidth().padding(top = 16.dp), enabled = !uiState.isLoading) {
                    onUiEvent(NotificationTypeUiEvent.Save)
                }
            }
            // Drawn after the column inside the Box, so it sits centred over the form.
            if (uiState.isLoading) AppProgressIndicator()
        }
    }
}

/** A row of the editor that opens a selection screen. */
@Composable
fun EditorField(title: String, icon: Int, value: String, onClick: () -> Unit) {
    // Rows have a fixed height of 64 dp and only a bottom divider, so stacked rows are separated
    // by a single line.
    SelectionField(Modifier.height(64.dp), title, icon, value, showTopDivider = false, showBottomDivider = true, onClick = onClick)
}

/**
 * An error line placed below the field it belongs to, in the theme's error colour.
 */
@Composable
private fun ErrorText(text: String) {
    Text(text, color = AppTheme.colors.error, modifier = Modifier.padding(vertical = 4.dp))
}

/** The names, or their count while some are not known (e.g. ids read from a template). */
fun namesOrCount(names: List<String>): String =
    if (names.any { it.isBlank() }) names.size.toString() else names.joinToString(", ")
