/*
 * Stores the current time through setRefreshInterval. ExpirationChecker later reads this timestamp
 * via getRefreshInterval and compares it with its 7-day limit.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.ResultWrapper

class SaveLastUsageTime constructor(
    private val appSettingsRepository: SettingsStore
) : BaseUseCase<Any?>() {

    override suspend fun execute(): ResultWrapper<Any?> {
        appSettingsRepository.setRefreshInterval(System.currentTimeMillis())
        return ResultWrapper.success(Unit)
    }
}
