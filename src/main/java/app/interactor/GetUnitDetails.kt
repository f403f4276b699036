/*
 * Runs searchUnits with an optional unit id. If setUnitId was never called, or was called without
 * an argument, null is passed through to searchUnits.
 */
package app.interactor

import app.repository.UnitRepository
import core.BaseUseCase
import core.ResultWrapper

class GetUnitDetails constructor(
    private val repository: UnitRepository
) : BaseUseCase<Any?>() {

    private var unitId: Long? = null

    override suspend fun execute(): ResultWrapper<Any?> {
        return ResultWrapper.success(repository.searchUnits(unitId))
    }

    fun setUnitId(unitId: Long? = null): GetUnitDetails {
        this.unitId = unitId
        return this
    }
}
