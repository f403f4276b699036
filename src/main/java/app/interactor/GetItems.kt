/*
 * Returns whatever getUnits gives from the unit repository as a success result, with no filtering,
 * deduplication or failure path of its own.
 */
package app.interactor

import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AppUnit
import result.AssignmentResult

class GetItems(private val itemRepository: UnitRepository): BaseUseCase<List<AppUnit>>() {

    override suspend fun execute(): Resource2<AssignmentResult, List<AppUnit>> {
        return ResultWrapper.success(itemRepository.getUnits())
    }
}
