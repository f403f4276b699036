/*
 * Loads unit groups through GetUnitCount, turns them into UnitItem entries sorted by name, and
 * publishes them to the state and unitItems inherited from BaseUnitsViewModel. refresh sets
 * isLoading before the load, and the result comes back through handleGroupsResource. On a load
 * where nothing is selected yet, groups matching selectedNames are preselected.
 */
package unitselection

import bk.Resource
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Group
import app.interactor.GetUnitCount
import app.interactor.PostAnalyticsEventInteractor
import bq.toAnalyticsValue
import so.GroupNameFormatter
import domain.units.UnitItem
import bk.NameComparator

class UnitGroupsViewModel(
    private val loadUnitGroups: GetUnitCount,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
) : BaseUnitsViewModel() {

    override fun refresh(attemptId: Long?) {
        state.value = state.value.copy(isLoading = true)
        loadUnitGroups.execute { handleGroupsResource(it) }
    }

    override fun sendSearchAnalytics() {
        // Reports how many groups are selected, converted with toAnalyticsValue.
        val value = state.value.selectedGroups.size.toAnalyticsValue()
        analyticsPostEvent.withEvent(AnalyticsEvent("search", "unitgroups", value))
            .subscribe {}
    }

    private fun handleGroupsResource(resource: Resource<List<Group>>) {
        // The first handler only clears isLoading and returns its argument. The second converts
        // the group list.
        resource.handle(
            { it.also { state.value = state.value.copy(isLoading = false) } },
            { it.toUnitItems() }
        )
    }

    /**
     * Returns Unit and works only by writing state and unitItems.
     */
    private fun List<Group>.toUnitItems() {
        map { UnitItem(GroupNameFormatter.format(it)) }
            .sortedWith(compareBy(NameComparator()) { it.name })
            .let {
                // Nothing selected yet: preselect the groups whose ids are in selectedNames
                if (state.value.selectedItems.isEmpty() && selectedNames.isNotEmpty()) {
                    // Runs only while selectedItems is empty, so a later refresh keeps a selection
                    // that was already made.
                    it.filter { item ->
                        selectedNames.contains(item.id)
                    }
                        .toSet().let { items ->
                            state.value = state.value.copy(
                                selectedItems = it.selectedItemsOf(items),
                                selectedGroups = items.toSet()
                            )
                        }
                }
                unitItems.value = it.sortedBySelection()
                // The same sorted list goes into unitItems and state in one step, which also
                // clears isLoading.
                state.value = state.value.copy(
                    isLoading = false,
                    unitItems = unitItems.value
                )
            }
    }
}
