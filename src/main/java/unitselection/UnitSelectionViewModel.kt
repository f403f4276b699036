/*
 * Keeps the unit picker's list and selection in the state it shares with BaseUnitsViewModel.
 * refresh loads the accessible units, publishes them with their list items and rebuilds the
 * selection from selectedNames; a failed load only clears isLoading. handleUiEvent then edits
 * selectedUnits alone, and sendSearchAnalytics reports how many units are selected.
 */
package unitselection

import app.interactor.GetAccessibleUnits
import app.interactor.PostAnalyticsEventInteractor
import app.model.PlaybackUnit
import bq.toAnalyticsValue
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import domain.units.UnitItem
import so.UnitMapper

/** What the tracks' unit picker reports. */
sealed interface UnitSelectionEvent {
    /** The picker left the screen: the picked unit is forgotten. */
    object Dispose : UnitSelectionEvent

    /** multiSelect keeps the units picked before; otherwise the unit replaces them. */
    data class SelectUnit(val unit: PlaybackUnit, val multiSelect: Boolean) : UnitSelectionEvent

    data class UnselectUnit(val unit: PlaybackUnit) : UnitSelectionEvent
}

/**
 * The user's units for the tracks' unit picker (by name, the preselected ones first), with the
 * unit picked.
 */
class UnitSelectionViewModel(
    private val loadUnits: GetAccessibleUnits,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
) : BaseUnitsViewModel() {

    override fun refresh(attemptId: Long?) {
        state.value = state.value.copy(isLoading = true)
        loadUnits.withAccessMask().execute { resource ->
            resource.handle({ state.value = state.value.copy(isLoading = false) }, { loaded ->
                val units = loaded.map { UnitMapper.toPlaybackUnit(it) }.sortedBy { it.name.lowercase() }
                    .sortedBy { it.id !in selectedNames }
                unitItems.value = units.map { UnitItem(it.id, it.name, iconUrl = it.iconUrl) }
                state.value = state.value.copy(
                    isLoading = false, units = units, unitItems = unitItems.value,
                    selectedUnits = units.filter { it.id in selectedNames }
                )
            })
        }
    }

    override fun sendSearchAnalytics() {
        analyticsPostEvent.withEvent(AnalyticsEvent("search", "units", state.value.selectedUnits.size.toAnalyticsValue())).subscribe {}
    }

    fun handleUiEvent(uiEvent: UnitSelectionEvent) {
        val selected = state.value.selectedUnits
        // A multi-select of a unit already picked adds it a second time, and UnselectUnit removes
        // only one equal entry.
        state.value = when (uiEvent) {
            is UnitSelectionEvent.Dispose -> state.value.copy(selectedUnits = emptyList(), query = "")
            is UnitSelectionEvent.SelectUnit ->
                state.value.copy(selectedUnits = if (uiEvent.multiSelect) selected + uiEvent.unit else listOf(uiEvent.unit))
            is UnitSelectionEvent.UnselectUnit -> state.value.copy(selectedUnits = selected - uiEvent.unit)
        }
    }
}
