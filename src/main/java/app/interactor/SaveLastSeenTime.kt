/*
 * Stores the current wall-clock time in milliseconds through setSelectedGroupId in the settings
 * store, then reports success with Unit; each call overwrites the value from the last.
 */
package app.interactor

import app.repository.SettingsStore
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class SaveLastSeenTime(private val appSettingsRepository: SettingsStore): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        val currentSessionId = System.currentTimeMillis()
        appSettingsRepository.setSelectedGroupId(currentSessionId)
        return ResultWrapper.success(Unit)
    }
}
