/*
 * The view model holds one immutable state in a StateFlow. setNotification resets that state to
 * the template's current choice and then loads the geofences and then the groups. The group load
 * starts only inside the geofence callback, so the state is updated once, after both lists have
 * arrived. Clicks toggle items in selected, where an item is identified by its id together with
 * its kind. clearSelection must be called so that the same template can start a fresh selection.
 */
package geofenceselection

import androidx.lifecycle.ViewModel
import app.notification.NotificationFlow
import geofence.GeoFenceUiModel.GeoFenceItem
import geofence.selectedGeoFences
import geofences.PlaybackView
import geofences.ViewPortHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * selected may hold items that are in neither list; these are template ids that the loaded lists
 * do not contain.
 */
data class GeoFenceSelectionUiState(
    val isLoading: Boolean = false,
    val geoFences: List<GeoFenceItem> = emptyList(),
    val groups: List<GeoFenceItem> = emptyList(),
    val selected: List<GeoFenceItem> = emptyList(),
    val query: String = ""
)

/**
 * The geofences and geofence groups of the user's resources, to pick those a notification
 * watches. The template's current choice is preselected.
 */
class GeoFenceSelectionViewModel(
    private val getGeoFences: ViewPortHandler,
    private val getGeoFencesGroups: PlaybackView
) : ViewModel() {

    /**
     * Every change replaces the whole state with a copy.
     */
    private val state = MutableStateFlow(GeoFenceSelectionUiState())
    val uiState: StateFlow<GeoFenceSelectionUiState> = state.asStateFlow()

    /**
     * The last template passed in, compared by identity so that repeated compositions do not
     * reload.
     */
    private var template: NotificationFlow? = null

    /** Starts a selection for the template; the graph calls this on every composition. */
    fun setNotification(template: NotificationFlow) {
        // Only the same instance is skipped; an equal but different template object starts over.
        if (this.template === template) return
        this.template = template
        // Items taken from the template have empty names until the lists load.
        state.value = GeoFenceSelectionUiState(isLoading = true, selected = selectedGeoFences(template))
        getGeoFences.execute { geoFences ->
            getGeoFencesGroups.execute { groups ->
                val geoFenceItems = geoFences.fold({ emptyList() }, { list -> list.map { GeoFenceItem(it.id, it.name) } })
                val groupItems = groups.fold({ emptyList() }, { list -> list.map { GeoFenceItem(it.id, it.name, isGroup = true) } })
                // known holds both kinds, so a group and a geofence with the same id can both be
                // found.
                val known = geoFenceItems + groupItems
                // Each preselected item is replaced by the loaded item of the same id and kind,
                // which supplies its name; unmatched items stay with an empty name.
                state.value = state.value.copy(
                    isLoading = false,
                    geoFences = geoFenceItems,
                    groups = groupItems,
                    selected = state.value.selected.map { item -> known.firstOrNull { it.sameAs(item) } ?: item }
                )
            }
        }
    }

    /**
     * Clicking a selected item removes every entry that is the same as it; clicking any other item
     * appends it to the end.
     */
    fun onItemClick(item: GeoFenceItem) {
        val selected = state.value.selected
        state.value = state.value.copy(
            selected = if (isSelected(item)) selected.filterNot { it.sameAs(item) } else selected + item
        )
    }

    /**
     * An item counts as selected when its id and kind match, whatever its name is.
     */
    fun isSelected(item: GeoFenceItem): Boolean = state.value.selected.any { it.sameAs(item) }

    fun onQueryChange(query: String) {
        state.value = state.value.copy(query = query)
    }

    /** Ends the selection; the next setNotification starts over. */
    fun clearSelection() {
        // Resetting template lets the next setNotification with the same instance load again.
        template = null
        state.value = GeoFenceSelectionUiState()
    }

    /**
     * The kind takes part in the match because geofences and groups may share ids.
     */
    private fun GeoFenceItem.sameAs(other: GeoFenceItem) = id == other.id && isGroup == other.isGroup
}
