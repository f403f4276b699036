/*
 * Builds a map from each unit returned for the session's isWifiOnly setting to that unit's current
 * state. Before the map is returned, flags are set on its AppUnit keys in place. States are
 * fetched first, then the map is built, and only then are the flags applied, so callers receive
 * units that are already marked.
 */
package app.interactor

import app.repository.ObjectRepository
import app.repository.ReportRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.reports.ItemType

class SyncUnitStates constructor(
    private val itemRepository: UnitRepository,
    private val commandRepository: ObjectRepository,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: SessionRepository
) : BaseUseCase<Map<AppUnit, UnitState?>>() {

    /**
     * Report templates are fetched once. Every unit gets hasReportTemplates when any template has
     * type UNITS, so that outcome is the same for all units. hasCommands depends on each unit's
     * own objects, and both flags are only ever set to true here.
     */
    private fun applyUnitFlags(map: Map<AppUnit, UnitState?>) {
        val reportTemplates = reportsRepository.getReportTemplates()
        for (entry in map.entries) {
            val hasReportTemplates = reportTemplates?.firstOrNull { item ->
                item.itemType == ItemType.UNITS
            } != null;

            if (!reportTemplates.isNullOrEmpty() && hasReportTemplates) {
                entry.key.hasReportTemplates = true
            }

            // A null userAccessLevel counts as 0.
            val objects =
                commandRepository.getObjects(entry.key.id, entry.key.userAccessLevel ?: 0L)

            if (objects.isNotEmpty()) {
                entry.key.hasCommands = true
            }
        }
    }

    override suspend fun execute(): ResultWrapper<Map<AppUnit, UnitState?>> {

        val syncMode = sessionRepository.isWifiOnly()

        val unitStates = itemRepository.getUnitStates()

        val units = itemRepository.getUnitsFiltered(
            syncMode
        )

        // A unit with no entry maps to a null state. When getUnitStates returns null, every unit
        // maps to null.
        val map = units.associateWith { unit ->
            unitStates?.get(unit.id)
        }

        applyUnitFlags(map)

        return ResultWrapper.success(map)
    }
}
