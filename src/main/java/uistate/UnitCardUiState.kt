package uistate

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import unitcard.UnitCardState
import unitinfo.UnitInfo

/**
 * What the unit card shows of the unit right now.
 */
class UnitCardUiState(private val info: UnitInfo) {
    fun unitInfo(): UnitInfo = info
}

/**
 * Holds the unit card's configured widgets as they change.
 */
class UnitCardUiHolder(initial: UnitCardState) {
    private val current = MutableStateFlow(initial)

    fun state(): StateFlow<UnitCardState> = current.asStateFlow()

    fun update(state: UnitCardState) {
        current.value = state
    }
}
