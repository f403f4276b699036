/*
 * Loads the picker's objects. loadItems chooses the kind from the template, reads that kind's
 * repository on the IO dispatcher inside a Main-thread coroutine, then hands the sorted list to
 * the view. Analytics for the search are posted separately. The scope stays alive until destroy
 * cancels it.
 */
package app.reports

import app.common.analyticsCountLabel
import app.interactor.PostAnalyticsEventInteractor
import app.repository.GeoFenceRepository
import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.ViewActionCallback

/**
 * Loads the objects a report can run on, of the kind the chosen template names (units when it
 * names none), sorted by name. A failed load shows the empty state.
 */
class ObjectSelectPresenter(
    private val unitRepository: UnitRepository,
    private val geoFenceRepository: GeoFenceRepository,
    private val analyticsPostEvent: PostAnalyticsEventInteractor
) : ViewActionCallback<ObjectSelectView>() {

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later loads can still
     * run. destroy cancels the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun loadItems(template: ObjectTemplate?, selectedItem: ItemModel?) {
        // A null template, or a template without an item type, lists units.
        val type = template?.itemType ?: ItemType2.UNITS
        scope.launch {
            val items = try {
                withContext(Dispatchers.IO) { itemsOf(type) }
            } catch (e: Exception) {
                // Any exception gives an empty list, so the view shows the empty state rather than
                // an error.
                emptyList()
            }
            // With no view attached, withView does nothing and the result is dropped.
            withView { view -> if (items.isEmpty()) view.showEmptyState() else view.showItems(items) }
        }
    }

    private fun itemsOf(type: ItemType2): List<ItemModel> = when (type) {
        // Units and groups get parentId 0. Only geofences carry an iconType.
        ItemType2.UNITS -> unitRepository.getUnits().map { ItemModel(it.id, 0, type, it.iconUrl, null, it.name) }
        ItemType2.GROUPS -> unitRepository.getGroups().map { ItemModel(it.id, 0, type, null, null, it.name) }
        ItemType2.GEOFENCES -> geoFenceRepository.getGeoFences().map {
            ItemModel(it.id, it.resourceId, type, it.iconUrl, it.type, it.name)
        }
        ItemType2.GEOFENCES_GROUPS -> geoFenceRepository.getGeoFencesGroups().map {
            ItemModel(it.id, it.resourceId, type, null, null, it.name)
        }
    }.sortedBy { it.name.lowercase() }

    /**
     * Posts the search of the given kind with the number of objects listed.
     */
    fun onSearchFocused(searchType: String, itemCount: Int) {
        // The count is turned into a label by analyticsCountLabel before posting.
        analyticsPostEvent.withEvent(AnalyticsEvent("search", searchType, analyticsCountLabel(itemCount))).launch()
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }
}
