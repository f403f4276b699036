/*
 * initialize launches a coroutine in the base class's viewModelScope and returns without waiting.
 * The coroutine collects a toFlow wrapper around loadUnit for the given id.
 */
package app.interactor

import app.repository.UnitRepository
import core.BaseUseCase
import kotlinx.coroutines.launch

class UnitInitialization(
    private val itemRepository: UnitRepository
) : BaseUseCase<Unit>() {
    fun initialize(unitId: Long) {
        viewModelScope.launch {
            val f = toFlow { initUnit(unitId) }
            // The empty collector only drives the flow, and any emitted values are discarded.
            f.collect { }
        }
    }

    private fun initUnit(unitId: Long) {
        itemRepository.loadUnit(unitId)
    }
}
