/*
 * Fetches all groups, then runs searchUnits with no id. Both results are returned together as
 * Pair(groups, units).
 */
package app.interactor

import app.repository.UnitRepository
import core.BaseUseCase
import core.ResultWrapper

class GetUnitsWithCount constructor(
    private val repository: UnitRepository
) : BaseUseCase<Any?>() {


    override suspend fun execute(): ResultWrapper<Any?> {
        val groups = repository.getGroups()
        val units = repository.searchUnits()
        return ResultWrapper.success(Pair(groups, units))
    }


}
