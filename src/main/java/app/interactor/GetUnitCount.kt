/*
 * Returns the full list of Group entries from UnitRepository.getGroups as a success result.
 */
package app.interactor

import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.Group
import core.BaseUseCase
import core.ResultWrapper

class GetUnitCount constructor(
    private val repository: UnitRepository
) : BaseUseCase<List<Group>>() {


    override suspend fun execute(): ResultWrapper<List<Group>> {
        return ResultWrapper.success(repository.getGroups())
    }


}
