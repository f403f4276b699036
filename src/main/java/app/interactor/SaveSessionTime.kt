package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.ResultWrapper

class SaveSessionTime constructor(
    private val sessionRepository: SessionRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Unit> {
        // Reads the server time in milliseconds and stores it as the alert's date.
        val timeInMs = sessionRepository.getServerTimeAt().timeInMs
        sessionRepository.setLocalExpirationAlertShown(timeInMs)
        return ResultWrapper.success(Unit)
    }
}
