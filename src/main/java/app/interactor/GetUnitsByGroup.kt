/*
 * Streams units grouped by Group, with each unit paired with its current state, through toFlow.
 * loadUnitsByGroup builds the map, and two passes then set command and report-template flags
 * directly on the Group and AppUnit keys before the map is returned.
 */
package app.interactor

import app.repository.ObjectRepository
import app.repository.ReportRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.reports.ItemType
import kotlinx.coroutines.flow.Flow
import result.AssignmentResult

class GetUnitsByGroup(
    private val itemRepository: UnitRepository,
    private val session: SessionRepository,
    private val commandRepository: ObjectRepository,
    private val reportsRepository: ReportRepository
) :
    BaseUseCase<Map<Group, Map<AppUnit, UnitState?>>>() {

    fun streamUnitsByGroup(): Flow<Resource<AssignmentResult, Map<Group, Map<AppUnit, UnitState?>>>> {
        return toFlow { loadUnitsByGroup() }
    }

    private fun loadUnitsByGroup(): Map<Group, Map<AppUnit, UnitState?>> {
        val isWifiOnly = session.isWifiOnly()
        val unitStates = itemRepository.getUnitStates()
        val result = mutableMapOf<Group, Map<AppUnit, UnitState?>>().apply {
            this.putAll(
                itemRepository.getUnitsByGroup(isWifiOnly)
                    .mapValues { entry ->
                        val reduce =
                            entry.value.associateWith { unitStates?.get(it.id) }
                        reduce
                    }
            )
        }
        // The two passes set different flags and only ever set them to true, so their order does
        // not change the result.
        applyCommandFlags(result)
        applyTemplateFlags(result)
        return result
    }

    private fun applyTemplateFlags(grouped: Map<Group, Map<AppUnit, UnitState?>>) {
        // Templates are fetched once per call and reused for every unit.
        val templateList = reportsRepository.getReportTemplates()
        for ((key, value) in grouped.entries) {
            for (unit in value.keys) {
                // Any GROUPS-type template marks every group that holds at least one unit. A group
                // with no units is never visited by the inner loop, so it stays unmarked.
                templateList?.takeIf { it.isNotEmpty() && it.any { it.itemType == ItemType.GROUPS } }
                    ?.also { key.hasReportTemplates = true }
                // Any UNITS-type template marks every unit, whichever unit it is. With templates
                // [GROUPS], only groups are flagged; with [UNITS], only units are.
                templateList?.takeIf { it.isNotEmpty() && it.any { it.itemType == ItemType.UNITS } }
                    ?.also { unit.hasReportTemplates = true }
            }
        }
    }

    /**
     * Makes one command lookup per unit, keyed by the unit's id and access level.
     */
    private fun applyCommandFlags(grouped: Map<Group, Map<AppUnit, UnitState?>>) {
        for ((key, value) in grouped.entries) {
            for (unit in value.keys) {
                // A null userAccessLevel counts as 0. One unit with commands marks its whole group,
                // and flags are never reset to false.
                commandRepository.getObjects(unit.id, unit.userAccessLevel ?: 0L).also { commandList ->
                    if (commandList.isNotEmpty()) {
                        key.hasCommands = true
                        unit.hasCommands = true
                    }
                }
            }
        }
    }
}
