/*
 * Stores the current wall-clock time, in epoch milliseconds, as the last sync time in the settings
 * store, then reports success.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

class UpdateLastSyncTime(private val appSettingsRepository: SettingsStore) : BaseUseCase<Unit>() {
    override suspend fun run(): Resource<AssignmentResult, Unit> {
        appSettingsRepository.setLastSyncTime(System.currentTimeMillis())
        return ResultWrapper.success(Unit)
    }
}
