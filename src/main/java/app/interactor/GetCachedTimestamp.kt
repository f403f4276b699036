/*
 * Reads the login time from the session repository and uses it as the key for getUnitPosition in
 * SettingsStore. The value found is returned as a success.
 */
package app.interactor

import app.repository.SessionRepository
import app.repository.SettingsStore
import core.BaseUseCase
import core.ResultWrapper

class GetCachedTimestamp constructor(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: SessionRepository
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Any?> {
        val id = sessionRepository.getLoginTime()
        return ResultWrapper.success(appSettingsRepository.getUnitPosition(id))
    }
}
