/*
 * Reads the session token and the login time from the session repository and passes both to the
 * unit group repository's updateName, returning success with no payload. It is the only interactor
 * here that hands the analytics repository to the BaseUseCase constructor.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.AnalyticsRepository
import app.repository.SessionRepository
import app.repository.UnitGroupRepository
import result.AssignmentResult

class SaveBatchInteractor(
    private val session: SessionRepository,
    private val batchRepository: UnitGroupRepository,
    analyticsRepository: AnalyticsRepository
) : BaseUseCase<Unit>(analyticsRepository) {

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        val token = session.getSessionToken()
        val loginTime = session.getLoginTime()
        batchRepository.updateName(loginTime, token)
        return ResultWrapper.success(Unit)
    }
}
