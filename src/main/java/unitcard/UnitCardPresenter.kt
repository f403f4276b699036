package unitcard

import app.interactor.GetAddressForPosition
import app.model.PlaybackUnit
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.GeoFence
import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The unit card's texts: the unit's status and the address of its position, looked up on request.
 */
class UnitCardPresenter(
    private val getAddress: GetAddressForPosition,
    private val sessionRepository: SessionRepository
) {

    /**
     * What the card shows under the unit's name; empty while nothing is known. The geofences are
     * the coloured places the lookup found (when the user names positions by geofences).
     */
    data class CardTexts(
        val unitId: Long? = null,
        val status: String = "",
        val address: String = "",
        val geofences: List<GeoFence> = emptyList()
    )

    private val texts = MutableStateFlow(CardTexts())

    val state: StateFlow<CardTexts> = texts.asStateFlow()

    /**
     * The unit with the widgets the user configured for the card.
     */
    fun cardState(unit: PlaybackUnit): UnitCardState = UnitCardState(unit, sessionRepository.getUnitCardConfig())

    fun clear() {
        texts.value = CardTexts()
    }

    fun setUnit(unitId: Long, position: Position?, statusText: String) {
        texts.value = CardTexts(unitId, statusText, if (texts.value.unitId == unitId) texts.value.address else "")
    }

    /**
     * Looks up the address of the unit's position; a unit without a position has none.
     */
    fun requestAddress(unitId: Long, position: Position?) {
        if (position == null) return
        getAddress.withPosition(position, false).execute { result ->
            result.fold({ }, { addresses ->
                val current = texts.value
                if (current.unitId == unitId) {
                    texts.value = current.copy(
                        address = addresses.joinToString { it.name },
                        geofences = addresses.filter { it.color != null }.map { GeoFence(it.name, it.color) }
                    )
                }
            })
        }
    }
}
