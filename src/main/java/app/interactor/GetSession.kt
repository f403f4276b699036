/*
 * Returns the session repository's current ServerTime from getServerTimeAt, wrapped as a success
 * result.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.ServerTime

class GetSession constructor(
    private val session: SessionRepository
) : BaseUseCase<ServerTime>() {

    override suspend fun execute(): ResultWrapper<ServerTime> {
        val serverTime = session.getServerTimeAt()
        return ResultWrapper.success(serverTime)
    }


}
