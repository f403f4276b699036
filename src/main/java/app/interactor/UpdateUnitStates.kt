/*
 * setInput must run first. It clears the id lists and stores the requested on/off map and the
 * forceSync flag, which execute needs; otherwise the lateinit map and forceSync!! both throw.
 * execute compares that map with the units from getUnits. It then passes the ids that are switched
 * on to setFavoriteUnits, together with forceSync.
 */
package app.interactor

import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AppUnit

/**
 * Use case that saves the active units to the session and collects which units were added or removed.
 */
class UpdateUnitStates constructor(
    private val itemRepository: UnitRepository, private val session: SessionRepository
) : BaseUseCase<Any?>() {

    private lateinit var unitStates: Map<Long, Boolean>
    private var forceSync: Boolean? = null

    /**
     * These lists are filled only by collectChanges and cleared only by setInput. Each setInput
     * therefore starts them empty, but execute itself does not clear them.
     */
    private val addedIds = mutableListOf<Long>()
    private val removedIds = mutableListOf<Long>()
    private val activeIds = mutableListOf<Long>()

    override suspend fun execute(): ResultWrapper<Any?> {


        collectChanges(itemRepository.getUnits())

        session.setFavoriteUnits(
            activeIds, forceSync!!
        )



        return ResultWrapper.success(Unit)
    }

    fun setInput(unitStates: Map<Long, Boolean>, forceSync: Boolean): UpdateUnitStates {

        addedIds.clear()
        removedIds.clear()
        activeIds.clear()

        this.unitStates = unitStates
        this.forceSync = forceSync
        return this
    }

    private fun collectChanges(
        units: List<AppUnit>,
    ) {
        // Example: states {1=true, 2=false, 3=true} with units 1 and 2 give active [1, 3], added
        // [3] and removed [2]. The unit search is linear for each entry.
        for (unitState in unitStates) {
            val unitId = unitState.key
            val unitFound = units.firstOrNull { unit -> unit.id == unitId } != null
            if (unitState.value) {
                activeIds.add(unitId)
            }
            if (!unitFound && unitState.value) {
                addedIds.add(unitId)
            }
            if (unitFound && !unitState.value) {
                removedIds.add(unitId)
            }
        }
    }
}
