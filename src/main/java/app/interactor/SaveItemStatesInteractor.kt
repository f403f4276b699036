/*
 * Writes group visibility: setStates stores a map from each group to its visible flag, and execute
 * passes that map with the session's time zone offset to the group repository. Because states is
 * lateinit, execute throws if setStates was never called.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.GroupRepository
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.Group
import result.AssignmentResult

class SaveItemStatesInteractor(
    private val itemStateRepository: GroupRepository,
    private val sessionRepository: SessionRepository
) : BaseUseCase<Unit>() {
    private lateinit var states: Map<Group, Boolean>
    private var enabled: Boolean? = null

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        itemStateRepository.setGroupVisibility(sessionRepository.getTimeZoneOffset(), states)
        return ResultWrapper.success(Unit)
    }

    fun setStates(states: Map<Group, Boolean>, enabled: Boolean) = apply {
        this.states = states
        this.enabled = enabled
    }
}
