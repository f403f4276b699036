/*
 * Fetches names for a group id and unit ids through the session repository. withGroupAndUnits must
 * run before execute, since execute reads both fields with !! and throws NullPointerException if
 * either is still null.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class LoadUnitsByGroup(private val sessionRepository: SessionRepository): BaseUseCase<List<String>?>() {

    private var groupId: Long? = null
    private var unitIds: LongArray? = null

    fun withGroupAndUnits(groupId: Long, unitsIds: LongArray) = apply {
        this.groupId = groupId
        this.unitIds = unitsIds
    }

    override suspend fun execute(): Resource2<AssignmentResult, List<String>?> {
        return ResultWrapper.success(sessionRepository.getUnitName(groupId!!, unitIds!!))
    }
}
