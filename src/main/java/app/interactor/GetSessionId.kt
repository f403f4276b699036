/*
 * Returns the session repository's getLoginAttempts value, unchanged, as a success result; run has
 * no error path of its own.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

class GetSessionId(private val session: SessionRepository) : BaseUseCase<Int>() {
    override suspend fun run(): Resource<AssignmentResult, Int> {
        return ResultWrapper.success(session.getLoginAttempts())
    }

}
