/*
 * Writes a Boolean to the notifications setting through the aliased repository. withEnabled must
 * be called first: enabled starts null and execute reads it with !!, throwing NullPointerException
 * when unset.
 */
package app.interactor

import app.repository.NotificationRepository as SessionSettingsRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class SetSessionFlag(private val sessionRepository: SessionSettingsRepository): BaseUseCase<Unit>() {

    private var enabled: Boolean? = null

    fun withEnabled(enabled: Boolean) = apply {
        this.enabled = enabled
    }

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        sessionRepository.setNotificationsEnabled(enabled!!)
        return ResultWrapper.success(Unit)
    }
}
