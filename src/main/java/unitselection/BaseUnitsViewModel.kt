package unitselection

import androidx.lifecycle.ViewModel
import app.model.PlaybackUnit
import domain.units.UnitItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * What a selection list shows: the rows (filtered by query), the selected rows and, for unit
 * groups, the selected groups.
 */
data class UnitSelectionUiState(
    val isLoading: Boolean = false,
    val unitItems: List<UnitItem> = emptyList(),
    val selectedItems: List<UnitItem> = emptyList(),
    val selectedGroups: Set<UnitItem> = emptySet(),
    val query: String = "",
    /** The units of a single-unit picker (tracks), with the one picked. */
    val units: List<PlaybackUnit> = emptyList(),
    val selectedUnits: List<PlaybackUnit> = emptyList()
)

sealed interface ItemListUiEvent {
    /** The ids to preselect; the list is loaded again. */
    data class SelectionChanged(val ids: List<Long>) : ItemListUiEvent

    /** Same as SelectionChanged, for a list whose selection comes from a loaded item. */
    data class UnitsLoaded(val ids: List<Long>) : ItemListUiEvent

    data class ItemClicked(val item: UnitItem) : ItemListUiEvent

    data class Search(val query: String) : ItemListUiEvent
}

/**
 * A selectable list of units or unit groups with a name search. Subclasses load the rows in
 * refresh and put them in unitItems and the state.
 */
abstract class BaseUnitsViewModel : ViewModel() {

    protected val state = MutableStateFlow(UnitSelectionUiState())
    val uiState: StateFlow<UnitSelectionUiState> = state.asStateFlow()

    /** Every loaded row, before the search filter. */
    protected val unitItems = MutableStateFlow<List<UnitItem>>(emptyList())

    /** The ids to preselect once the rows are loaded. */
    protected var selectedNames: List<Long> = emptyList()

    abstract fun refresh(attemptId: Long?)

    abstract fun sendSearchAnalytics()

    fun handleUiEvent(uiEvent: ItemListUiEvent) {
        when (uiEvent) {
            is ItemListUiEvent.SelectionChanged -> preselect(uiEvent.ids)
            is ItemListUiEvent.UnitsLoaded -> preselect(uiEvent.ids)
            is ItemListUiEvent.ItemClicked -> toggle(uiEvent.item)
            is ItemListUiEvent.Search -> {
                state.value = state.value.copy(query = uiEvent.query, unitItems = unitItems.value.matching(uiEvent.query))
                if (uiEvent.query.isNotEmpty()) sendSearchAnalytics()
            }
        }
    }

    private fun preselect(ids: List<Long>) {
        selectedNames = ids
        state.value = state.value.copy(selectedItems = emptyList(), selectedGroups = emptySet())
        refresh(null)
    }

    private fun toggle(item: UnitItem) {
        val selected = state.value.selectedItems
        val updated = if (selected.any { it.id == item.id }) selected.filter { it.id != item.id } else selected + item
        state.value = state.value.copy(selectedItems = updated, selectedGroups = updated.toSet())
    }

    private fun List<UnitItem>.matching(query: String) = filter { it.name.contains(query, ignoreCase = true) }

    protected fun List<UnitItem>.selectedItemsOf(items: Set<UnitItem>): List<UnitItem> = filter { it in items }

    /** Selected rows first, each part in its current order. */
    protected fun List<UnitItem>.sortedBySelection(): List<UnitItem> {
        val selectedIds = state.value.selectedItems.map { it.id }.toSet()
        return sortedBy { it.id !in selectedIds }
    }
}
