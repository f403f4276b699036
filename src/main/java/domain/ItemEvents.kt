package domain

import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitState

/**
 * The changes one event poll brought: the server time (s), the changed units (only the fields
 * that changed are set) and the ids of deleted units.
 */
class ItemEventsResult(val serverTime: Long, val units: List<UnitData>, val deletedIds: List<Long>)

/** The live states of units. */
class ItemsState(val states: List<UnitState>)
