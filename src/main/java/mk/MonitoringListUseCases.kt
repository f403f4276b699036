package mk

import app.interactor.UnitListUpdateInteractor
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import result.AssignmentResult

/**
 * Puts every unit of the user into an empty monitoring list (manual mode) as any change of the list
 * does, so the server subscribes and monitors them too; a list that has units is left as it is.
 * withEmptyList tells whether the last load came back empty.
 */
class AddUnitsIfMonitoringListIsEmpty(
    private val unitRepository: UnitRepository,
    private val updateMonitoringUnits: UnitListUpdateInteractor
) : BaseUseCase<Unit>() {
    private var isEmpty = false

    fun withEmptyList(isEmpty: Boolean) = apply { this.isEmpty = isEmpty }

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        if (isEmpty) {
            val ids = unitRepository.getUnits().map { it.id }
            if (ids.isNotEmpty()) updateMonitoringUnits(true, ids, 2).collect { }
        }
        return Resource.success(Unit)
    }
}

/**
 * Whether units the monitoring list lacks can be added.
 */
class AreNewMonitoringItemsAvailable
