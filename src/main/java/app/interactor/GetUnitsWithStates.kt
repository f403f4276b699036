/*
 * Returns every visible unit mapped to its current state, with command and report-template flags
 * set, and caches that map for two seconds. run returns the cached map while it is fresh.
 * Otherwise it rebuilds the map from either the filtered unit list or the flattened group lists,
 * flags it, and stores it with a timestamp.
 */
package app.interactor

import app.repository.ObjectRepository
import app.repository.ReportRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.reports.ItemType
import result.AssignmentResult

class GetUnitsWithStates(
    private val itemRepository: UnitRepository,
    private val commandRepository: ObjectRepository,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: SessionRepository
) :
    BaseUseCase<Map<AppUnit, UnitState?>>() {

    /**
     * These two fields form a per-instance cache. lastUpdateTime holds epoch milliseconds.
     */
    private var lastUpdateTime = 0L
    private var cachedUnitStates: Map<AppUnit, UnitState?> = emptyMap()

    override suspend fun run(): Resource<AssignmentResult, Map<AppUnit, UnitState?>> {
        // Check if cache is still valid (less than 2 seconds old)
        val currentTime = System.currentTimeMillis()
        // An empty map is never served from the cache, so with no units every call hits the
        // repositories. For example, a map stored at t=1000 is reused up to t=2999 and rebuilt at
        // t=3000.
        if (cachedUnitStates.isNotEmpty() && currentTime - lastUpdateTime < 2000) {
            return ResultWrapper.success(cachedUnitStates)
        }

        val unitStates = itemRepository.getUnitStates()
        val isWifiOnly = sessionRepository.isWifiOnly()
        val result =
            if (sessionRepository.isSessionExpired()) {
                itemRepository.getUnitsFiltered(isWifiOnly)
                    .associateWith { unitStates?.get(it.id) }
                    .also { applyUnitFlags(it) }
            } else {
                itemRepository.getUnitsByGroup(isWifiOnly).values.flatten()
                    .associateWith { unitStates?.get(it.id) }
                    .also { applyUnitFlags(it) }
            }
        
        // The timestamp is taken after the rebuild, so the two-second window starts when the data
        // is ready.
        lastUpdateTime = System.currentTimeMillis()
        cachedUnitStates = result
        
        return ResultWrapper.success(result)
    }

    private fun applyUnitFlags(units: Map<AppUnit, UnitState?>) {
        val templateList = reportsRepository.getReportTemplates()
        for ((key, _) in units.entries) {
            // Templates are fetched once per call. Any UNITS-type template flags every unit,
            // whichever unit it is.
            templateList?.takeIf { it.isNotEmpty() && it.any { it.itemType == ItemType.UNITS } }
                ?.also { key.hasReportTemplates = true }
            // A null userAccessLevel counts as 0. Flags are only ever set to true here, never
            // cleared.
            commandRepository.getObjects(key.id, key.userAccessLevel ?: 0L).also { commandList ->
                if (commandList.isNotEmpty()) {
                    key.hasCommands = true
                }
            }
        }
    }
}
