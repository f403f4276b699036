/*
 * Applies a new unit list selection and mode, run through doAction by invoke. Either individual
 * units are diffed into upload and delete id lists for the unit group repository, or groups are
 * turned into a visibility map. Both paths store the mode as the session's request timeout, and
 * afterwards two analytics events record the mode name and the change.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.AnalyticsRepository
import app.repository.GroupRepository
import app.repository.SessionRepository
import app.repository.UnitGroupRepository
import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Group
import kotlinx.coroutines.flow.Flow
import result.AssignmentResult

class UnitListUpdateInteractor(
    private val itemRepository: UnitRepository,
    private val batchRepository: UnitGroupRepository,
    private val itemStateRepository: GroupRepository,
    private val session: SessionRepository,
    private val analyticsRepository: AnalyticsRepository
) : BaseUseCase<Unit>() {

    /**
     * Starts true and is set again at the start of every applyUnitListMode call; both update paths
     * pass it to the repositories as their filter.
     */
    private var syncMode: Boolean = true

    private fun applyUnitListMode(mode: Int, changeUnits: Boolean, list: List<Long>) {
        syncMode = mode == 1
        if (changeUnits) updateUnitItems(list, mode)
        else updateGroupStates(list, mode)
        // Any mode other than 0, 1 or 2 is tracked with an empty mode name.
        val m = when (mode) {
            0 -> "show_all"
            1 -> "sync"
            2 -> "manual"
            else -> ""
        }
        analyticsRepository.trackEvent(AnalyticsEvent("unitlist_update_mode_change", "mode", m))
        analyticsRepository.trackEvent(AnalyticsEvent("unitlist_change"))
        ResultWrapper.success(Unit)
    }

    private fun updateGroupStates(list: List<Long>, mode: Int) {
        val all = itemRepository.getGroups()
        val toAdd = itemRepository.getUnitsByGroup(syncMode).keys
        val localMap = mutableMapOf<Group, Boolean>()
        // Selected ids whose group is outside the filtered set are marked visible; filtered groups
        // are visible only when selected. Example: list [1,3] with filtered groups {2,3} gives 1
        // true, 2 false and 3 true.
        list.forEach { id ->
            if (toAdd.none { it.id == id }) all.find { it.id == id }?.let { localMap[it] = true }
        }
        toAdd.forEach { group ->
            val checked = list.find { it == group.id }
            all.find { it.id == group.id }?.let { localMap[it] = checked != null }
        }
        session.setRequestTimeout(mode)
        itemStateRepository.setGroupVisibility(mode, localMap)
    }

    private fun updateUnitItems(list: List<Long>, mode: Int) {
        val all = itemRepository.getUnitsFiltered(syncMode)
        val toUpload = mutableListOf<Long>()
        val toDelete = mutableListOf<Long>()
        // Example: list [1,2] with stored units 2 and 3 gives toUpload [1] and toDelete [3].
        list.forEach { id -> all.find { it.id == id } ?: toUpload.add(id) }
        all.forEach { item -> list.find { it == item.id } ?: toDelete.add(item.id) }
        batchRepository.saveSelection(session.getLoginTime(), toUpload, toDelete, list, mode, session.getSessionToken())
        session.setRequestTimeout(mode)
        session.setFavoriteUnits(list, syncMode)
    }

    operator fun invoke(
        changeUnits: Boolean,
        itemsIds: List<Long>,
        mode: Int
    ): Flow<Resource<AssignmentResult, Unit>> = doAction { applyUnitListMode(mode, changeUnits, itemsIds) }
}
