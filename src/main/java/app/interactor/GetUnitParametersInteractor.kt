/*
 * Collects parameters for the units given to setUnitIds into a name-to-value map. It keeps only
 * entries from the flag-true repository call whose time is less than 604800 before the server
 * time, and a later entry with the same name overwrites an earlier one.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.SessionRepository
import app.repository.UnitRepository
import result.AssignmentResult

class GetUnitParametersInteractor(
    private val itemRepository: UnitRepository,
    private val session: SessionRepository
) : BaseUseCase<Map<String, String>>() {
    /**
     * Stays null until setUnitIds is called, and that null is passed to the repository as it is.
     */
    private var unitIds: List<Long>? = null

    override suspend fun execute(): Resource<AssignmentResult, Map<String, String>> {
        val params = mutableMapOf<String, String>()
        val now = session.getServerTimeAt().time
        itemRepository.getUnitParameters(unitIds, true).forEach { list ->
            list?.forEach { p ->
                if (now - p.time < 604800L) params[p.name] = p.value
            }
        }
        // The result of this call is not used.
        itemRepository.getUnitParameters(unitIds, false)
        return ResultWrapper.success(params)
    }

    fun setUnitIds(unitIds: List<Long>) = apply { this.unitIds = unitIds }
}
