/*
 * Loads one unit and its state by the id set through setUnitId. The unit is marked as having
 * report templates when any template targets units. Both are returned as a pair, and the state in
 * that pair may be null.
 */
package app.interactor

import app.repository.ReportRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.reports.ItemType

class GetUnitWithState constructor(
    private val itemRepository: UnitRepository,
    private val reportsRepository: ReportRepository,
    private val sessionRepository: SessionRepository
) : BaseUseCase<Pair<AppUnit, UnitState?>>() {

    private var unitId: Long? = null

    override suspend fun execute(): ResultWrapper<Pair<AppUnit, UnitState?>> {

        // unitId!! throws if setUnitId was not called before execute.
        val state = itemRepository.getUnitState(unitId!!)
        val unit = itemRepository.getUnit(unitId!!)
        val reportTemplates = reportsRepository.getReportTemplates()
        val hasReportTemplates = reportTemplates?.firstOrNull { item ->
            item.itemType == ItemType.UNITS
        } != null;

        // This code only ever sets the flag to true. A unit that comes back already marked keeps
        // the mark even when no UNITS template exists.
        if (!reportTemplates.isNullOrEmpty() && hasReportTemplates) {
            unit.hasReportTemplates = true;
        }

        return ResultWrapper.success(Pair(unit, state))
    }

    fun setUnitId(unitId: Long): GetUnitWithState {
        this.unitId = unitId
        return this
    }
}
