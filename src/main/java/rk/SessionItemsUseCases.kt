package rk

import app.repository.GroupRepository
import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource
import result.AssignmentResult

/**
 * Renews the data flags of the session's items (what the server sends about them); with
 * withFlags(true, …) the item states are updated, otherwise the items are refreshed.
 */
class UpdateSessionItemsUseCase(private val groupRepository: GroupRepository) : BaseUseCase<Unit>() {
    private var update = false
    private var force = false

    fun withFlags(update: Boolean, force: Boolean) = apply {
        this.update = update
        this.force = force
    }

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        if (update && !force) groupRepository.updateGroup(UNIT_DATA, null) else groupRepository.refreshGroups()
        return Resource.success(Unit)
    }

    private companion object {
        const val UNIT_DATA = 2000L
    }
}

/**
 * Whether the monitoring list is the one kept in sync with the hosting (web) session.
 */
class IsHostingMonitoringMode(private val sessionRepository: SessionRepository) : BaseUseCase<Boolean>() {
    override suspend fun execute(): Resource<AssignmentResult, Boolean> = Resource.success(sessionRepository.isSyncEnabled())
}
