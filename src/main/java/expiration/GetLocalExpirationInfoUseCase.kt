package expiration

import app.settings.SessionSettings
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * Why the app is blocked locally on this server: the alert time of the app version (ms) and the
 * text that tells server time against it.
 */
data class LocalExpirationInfo(val alertTime: Long, val message: String)

class GetLocalExpirationInfoUseCase(private val session: SessionSettings) : BaseUseCase<LocalExpirationInfo>() {

    override suspend fun execute(): Resource<AssignmentResult, LocalExpirationInfo> =
        session.getLocalizedStrings().let { (alertTime, message) -> ResultWrapper.success(LocalExpirationInfo(alertTime, message)) }
}
