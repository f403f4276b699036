package com.jalberix.bravaro.remote.item

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.item.SensorState
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.remote.parser.parseItem
import com.jalberix.bravaro.remote.parser.parseUnitState
import domain.ItemEventsResult
import domain.ItemsState
import types.ItemType

/**
 * Turns the events of one poll into unit changes. Only units the session watches (sessionIds'
 * AVL_UNIT) count. An event is {"i": id, "t": type, "d": data}: "u" (item fields) and "m" (a new
 * message) carry the changed fields in item form, "d" deletes the item.
 */
class ItemEventsMapper(private val sessionIds: Map<ItemType, Set<Long>>, private val serverTime: Long, private val gson: Gson) {

    fun map(events: List<JsonObject>, hostUrl: String): ItemEventsResult {
        val watched = sessionIds[ItemType.AVL_UNIT].orEmpty()
        val units = mutableListOf<com.jalberix.bravaro.data.model.item.UnitData>()
        val deleted = mutableListOf<Long>()
        events.forEach { event ->
            val id = event.get("i")?.asLong ?: return@forEach
            if (id !in watched) return@forEach
            when (event.get("t")?.asString) {
                "u", "m" -> event.get("d")?.takeIf { it.isJsonObject }?.let {
                    units.add(ItemMapper.toUnitData(parseItem(gson, it.asJsonObject, hostUrl, id)))
                }
                "d" -> deleted.add(id)
            }
        }
        return ItemEventsResult(serverTime, units, deleted)
    }
}

/**
 * Turns the detector states of units into unit states: the trip's start, ignition, the first
 * fuel (lls) and battery values and the sensor values by sensor id.
 */
object ItemsStateMapper {

    fun parse(response: ItemStatesResponse): ItemsState {
        val gson = Gson()
        return ItemsState(response.states.orEmpty().map { (unitId, detectors) ->
            val state = parseUnitState(gson, detectors)
            UnitState(
                id = unitId,
                from = state.trip?.from?.time,
                ignition = state.ignition,
                fuelLevel = state.lls.values.firstOrNull()?.toString(),
                chargeLevel = state.ev.values.firstOrNull()?.toString(),
                sensorStates = state.sensors.mapNotNull { event -> event.key.toLongOrNull()?.let { SensorState(it, event.value) } },
                isMoving = state.trip?.state == 1
            )
        })
    }
}
