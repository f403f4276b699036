/*
 * Turns a JSON array of wrapped results into items grouped by type. An error found by
 * ResponseErrors is returned at once. Otherwise each element's "d" object is passed to parseItem
 * together with the endpoint and the default id. The element's own "i" fills the id when parseItem
 * leaves it null. Each item is filed under AVL_UNIT_GROUP when its cls equals that code, and under
 * AVL_UNIT otherwise.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.Item
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser
import types.ItemType as ItemType2

class ItemsByTypeParser(
    gson: Gson,
    private val endpoint: String,
    private val defaultId: Long? = null
) : ResponseParser<Map<ItemType2, List<Item>>>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<Map<ItemType2, List<Item>>> {
        val error = ResponseErrors.findError(json)
        if (error != null) {
            return ApiResponse(error)
        }
        val itemList = mutableMapOf<ItemType2, MutableList<Item>>()

        // asJsonArray throws if the body is not an array, so a non-error response must be a JSON
        // array of objects.
        json!!.asJsonArray.asSequence().forEach { jsonAsJsonObject ->

            var itemJsonObject: JsonObject? = null
            val itemD = jsonAsJsonObject.asJsonObject.get("d")

            // null when "i" is missing or not a number
            val groupId = try { jsonAsJsonObject.asJsonObject.get("i").asLong } catch (e: Exception) { null }
            // Elements whose "d" is a JSON null are skipped entirely and add nothing to the map.
            if (!itemD.isJsonNull) {
                itemJsonObject = itemD.asJsonObject
            }
            if (itemJsonObject != null) {

                val parsedItem = parseItem(gson(), itemJsonObject, endpoint, defaultId)

                if (parsedItem.id == null) {
                    parsedItem.id = groupId
                }

                // Any cls other than the two known codes, including unknown ones, is stored under
                // AVL_UNIT. For example, an item whose cls equals AVL_UNIT_GROUP.code() lands in
                // that list, and any other value joins the unit list.
                when(parsedItem.cls) {
                    ItemType2.AVL_UNIT.code() -> addItem(itemList, ItemType2.AVL_UNIT, parsedItem)
                    ItemType2.AVL_UNIT_GROUP.code() -> addItem(itemList, ItemType2.AVL_UNIT_GROUP, parsedItem)
                    else -> addItem(itemList, ItemType2.AVL_UNIT, parsedItem)
                }
            }
        }

        return ApiResponse(itemList)
    }

    /**
     * The list for a key is created on first use, so the returned map only holds keys that
     * received at least one item, and an empty array gives an empty map.
     */
    private fun addItem(itemsMap: MutableMap<ItemType2, MutableList<Item>>,
                        key: ItemType2,
                        item: Item) {
        if (!itemsMap.containsKey(key)) {
            itemsMap[key] = mutableListOf()
        }
        itemsMap[key]!!.add(item)
    }

}
