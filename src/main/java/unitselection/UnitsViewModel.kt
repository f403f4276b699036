/*
 * Fills the shared units state for a multi-select list from GetItems and reports the selection
 * size on search. refresh orders items with NameComparator, stores those whose id is in
 * selectedNames as selectedItems, and publishes the list passed through sortedBySelection; a
 * failed load only clears isLoading.
 */
package unitselection

import app.interactor.GetItems
import app.interactor.PostAnalyticsEventInteractor
import bk.NameComparator
import bq.toAnalyticsValue
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import domain.units.UnitItem

/**
 * The user's units for a multi-select list, sorted by name with the preselected ones first.
 */
class UnitsViewModel(
    private val loadUnits: GetItems,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
) : BaseUnitsViewModel() {

    override fun refresh(attemptId: Long?) {
        state.value = state.value.copy(isLoading = true)
        loadUnits.execute { resource ->
            resource.handle({ state.value = state.value.copy(isLoading = false) }, { units ->
                val items = units.map { UnitItem(it.id, it.name, iconUrl = it.iconUrl) }
                    .sortedWith(compareBy(NameComparator()) { it.name })
                // selectedItems is taken before sortedBySelection, so it stays in name order.
                state.value = state.value.copy(selectedItems = items.filter { it.id in selectedNames })
                unitItems.value = items.sortedBySelection()
                state.value = state.value.copy(isLoading = false, unitItems = unitItems.value)
            })
        }
    }

    override fun sendSearchAnalytics() {
        val value = state.value.selectedItems.size.toAnalyticsValue()
        analyticsPostEvent.withEvent(AnalyticsEvent("search", "units", value)).subscribe {}
    }
}
