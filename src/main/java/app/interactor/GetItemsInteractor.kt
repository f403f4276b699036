/*
 * Returns the unit repository's unit count as a success result; no state is kept, so each
 * execution queries the repository again.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.UnitRepository
import result.AssignmentResult

class GetItemsInteractor(
    private val itemRepository: UnitRepository
) : BaseUseCase<Long>() {

    override suspend fun execute(): Resource<AssignmentResult, Long> {
        return ResultWrapper.success(itemRepository.getUnitCount())
    }
}
