/*
 * Fetches one unit's event history as a success result, using the query parameters that configure
 * stores. The unit is looked up first when an id is set, then passed to the event repository
 * together with the id and paging arguments.
 */
package app.interactor

import app.repository.UnitEventRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.UnitEvent
import result.AssignmentResult

class GetUnitHistory(
    private val historyRepository: UnitEventRepository,
    private val itemRepository: UnitRepository,
) : BaseUseCase<List<UnitEvent>>() {

    private var unitId: Long? = null
    private var startIndex: Int? = null
    private var endIndex: Int? = null
    private var maxPoints: Int? = null
    private var pageSize: Int? = null
    private var skipEmpty: Boolean = false

    override suspend fun run(): Resource<AssignmentResult, List<UnitEvent>> {
        val unit = unitId?.let { itemRepository.getUnit(it) }

        return ResultWrapper.success(
            historyRepository.getUnitEvents(
                unit,
                unitId!!,
                startIndex!!,
                endIndex,
                maxPoints,
                pageSize,
                skipEmpty
            )
        )
    }

    /**
     * Stores every query parameter on this instance and returns it for chaining, so one instance
     * holds one query at a time. Each call overwrites all six fields, and skipEmpty falls back to
     * false when omitted.
     */
    fun configure(
        unitId: Long,
        startIndex: Int,
        endIndex: Int?,
        maxPoints: Int?,
        pageSize: Int?,
        skipEmpty: Boolean = false
    ): GetUnitHistory {
        this.unitId = unitId
        this.startIndex = startIndex
        this.endIndex = endIndex
        this.maxPoints = maxPoints
        this.pageSize = pageSize
        this.skipEmpty = skipEmpty
        return this
    }

}
