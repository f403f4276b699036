/*
 * Draws the notification unit picker on top of SelectionListScreen, with a tab row in the header.
 * It switches between two independent list states, one for units and one for unit groups. The
 * chosen tab decides which state and event handler the shared list uses, while going back always
 * combines both states.
 */
package unitselection

import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.poweriotsolutions.powernav.R
import domain.units.UnitItem
import theme.AppTheme

/**
 * Picks units for a notification, one by one (units tab) or by unit group (groups tab). Going back
 * hands over the chosen units and the units of the chosen groups, each once and checked.
 */
@Composable
fun UnitSelectionScreen(
    uiState: UnitSelectionUiState,
    onUiEvent: (ItemListUiEvent) -> Unit,
    groupState: UnitSelectionUiState,
    onGroupsUiEvent: (ItemListUiEvent) -> Unit,
    onNavigateBack: (List<UnitItem>) -> Unit,
) {
    // Saveable, so the chosen tab survives configuration changes.
    var groupsTab by rememberSaveable { mutableStateOf(false) }
    val state = if (groupsTab) groupState else uiState
    val onEvent = if (groupsTab) onGroupsUiEvent else onUiEvent
    // A row is shown checked when its id is in this tab's selection.
    val selectedIds = state.selectedItems.map { it.id }.toSet()
    SelectionListScreen(
        title = stringResource(R.string.notification_units),
        query = state.query,
        onQueryChange = { onEvent(ItemListUiEvent.Search(it)) },
        isLoading = state.isLoading,
        rows = state.unitItems.map { SelectionRow(it.id, it.name, it.id in selectedIds) },
        onRowClick = { id -> state.unitItems.firstOrNull { it.id == id }?.let { onEvent(ItemListUiEvent.ItemClicked(it)) } },
        onNavigateBack = { onNavigateBack(selectedUnits(uiState, groupState)) },
        header = {
            TabRow(selectedTabIndex = if (groupsTab) 1 else 0, backgroundColor = AppTheme.colors.background) {
                Tab(selected = !groupsTab, onClick = { groupsTab = false }, text = { Text(stringResource(R.string.units)) })
                Tab(selected = groupsTab, onClick = { groupsTab = true }, text = { Text(stringResource(R.string.group)) })
            }
        }
    )
}

private fun selectedUnits(unitState: UnitSelectionUiState, groupState: UnitSelectionUiState): List<UnitItem> {
    // Names come from the units tab's loaded and selected rows; a unit reached only through a
    // group, and not among them, gets an empty name.
    val names = (unitState.unitItems + unitState.selectedItems).associate { it.id to it.name }
    // Example: units 1 and 2 selected plus a group with unitIds 2 and 3 gives 1, 2, 2, 3; distinct
    // then keeps 1, 2, 3 in first-seen order.
    val ids = unitState.selectedItems.map { it.id } + groupState.selectedItems.flatMap { it.unitIds }
    return ids.distinct().map { UnitItem(it, names[it].orEmpty(), isChecked = true) }
}
