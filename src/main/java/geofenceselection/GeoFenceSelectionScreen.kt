/*
 * The screen shows one of two lists at a time, chosen by a saveable tab flag, and filters it by
 * the view model's query. Rows, clicks and the query go to the view model, which keeps one
 * selection across both tabs. Going back hides the keyboard first and then passes the whole
 * selection, geofences and groups together, to the caller.
 */
package geofenceselection

import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import geofence.GeoFenceUiModel.GeoFenceItem
import theme.AppTheme
import unitselection.SelectionListScreen
import unitselection.SelectionRow

/**
 * Picks the geofences (first tab) and geofence groups (second tab) a notification watches; going
 * back hands over the choice.
 */
@Composable
fun GeoFenceSelectionScreen(
    viewModel: GeoFenceSelectionViewModel,
    onNavigateBack: (List<GeoFenceItem>) -> Unit,
    onHideKeyboard: () -> Unit,
) {
    // Each new state from the view model's flow recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // rememberSaveable keeps the chosen tab across configuration changes; false means the
    // geofences tab.
    var groupsTab by rememberSaveable { mutableStateOf(false) }
    // The filter is a case-insensitive substring match on the name, so an empty query keeps every
    // item; for example, "yard" matches "Main Yard".
    val items = (if (groupsTab) uiState.groups else uiState.geoFences).filter { it.name.contains(uiState.query, ignoreCase = true) }
    // onRowClick looks the id up only among the visible, filtered items of the current tab, and
    // each tab holds one kind, so the id cannot hit an item of the other kind.
    SelectionListScreen(
        title = stringResource(R.string.geofences),
        query = uiState.query,
        onQueryChange = viewModel::onQueryChange,
        isLoading = uiState.isLoading,
        rows = items.map { SelectionRow(it.id, it.name, viewModel.isSelected(it)) },
        onRowClick = { id -> items.firstOrNull { it.id == id }?.let(viewModel::onItemClick) },
        onNavigateBack = {
            onHideKeyboard()
            onNavigateBack(uiState.selected)
        },
        header = {
            TabRow(selectedTabIndex = if (groupsTab) 1 else 0, backgroundColor = AppTheme.colors.background) {
                // Tab order must match selectedTabIndex above: index 0 is the geofences tab.
                Tab(selected = !groupsTab, onClick = { groupsTab = false }, text = { Text(stringResource(R.string.geofences)) })
                // Switching tabs keeps the query and the selection.
                Tab(selected = groupsTab, onClick = { groupsTab = true }, text = { Text(stringResource(R.string.geofences_groups)) })
            }
        }
    )
}
