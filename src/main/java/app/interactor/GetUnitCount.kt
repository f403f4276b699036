package app.interactor

import app.repository.UnitRepository
import core.BaseUseCase
import core.ResultWrapper

class GetUnitCount constructor(
    private val repository: UnitRepository
) : BaseUseCase<Any?>() {


    override suspend fun execute(): ResultWrapper<Any?> {
        // The result holds whatever getGroups returns, with no counting done here.
        val groups = repository.getGroups()
        return ResultWrapper.success(groups)
    }


}
