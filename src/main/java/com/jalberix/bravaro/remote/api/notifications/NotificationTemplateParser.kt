/*
 * Turns reply bodies into lists of notification templates. parseDetailedTemplates reads a
 * top-level array of detailed templates. parseResourceTemplates reads an object whose items array
 * holds resources, and it keeps only the templates of the matching resource, extracted by
 * parseTemplates. Both check for a server error first and return that error instead of data.
 */
package com.jalberix.bravaro.remote.api.notifications

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.parser.mapIfPresent
import com.jalberix.bravaro.remote.parser.parseJson
import api.ApiResponse
import api.ResponseErrors
import okhttp3.Response

/**
 * Returns null unless item is an object with unf; otherwise every value of the unf object becomes
 * a template stamped with resourceId and its key is ignored, so an empty unf gives an empty list.
 */
fun parseTemplates(gson: Gson, item: JsonElement?, resourceId: Long): List<NotificationTemplate>? {

    if (item is JsonObject && item.has("unf")) {
        val list: MutableList<NotificationTemplate> = ArrayList()

        item.asJsonObject.get("unf").asJsonObject.entrySet()
                .forEach { entry ->
                    val template = gson.fromJson(entry.value, NotificationTemplate::class.java)
                    template.resourceId = resourceId
                    list.add(template)
                }

        return list
    }

    return null
}

fun parseDetailedTemplates(response: Response): ApiResponse<List<NotificationTemplateDetailed>> {
    val gson = Gson()
    val jsonString = response.body
    val array = jsonString?.run { parseJson(this) }

    val error = ResponseErrors.parse(array)
    if (error != null) {
        return ApiResponse(error)
    }

    // This is reached only when there is no error; a null body or a reply that is not an array
    // throws here.
    val jsonArray = array!!.asJsonArray
    val list = ArrayList<NotificationTemplateDetailed>()
    jsonArray.forEach { j -> list.add(gson.fromJson(j, NotificationTemplateDetailed::class.java)) }

    return ApiResponse(list.toList())
}

fun parseResourceTemplates(resourceId: Long, response: Response): ApiResponse<List<NotificationTemplate>> {
    val gson = Gson()
    val jsonString = response.body
    val jsonObject = jsonString?.run { parseJson(this) }

    val error = ResponseErrors.parse(jsonObject)
    if (error != null) {
        return ApiResponse(error)
    }

    val items = jsonObject!!.asJsonObject
            .mapIfPresent("items") { it.asJsonArray }!!
    val list = ArrayList<NotificationTemplate>()

    items.forEach { item ->
        when {
            // With resourceId 7 and items [{id:7, unf with two entries}, {id:9, ...}], only the
            // first item contributes, giving two templates; several items with id 7 would all be
            // added.
            item is JsonObject && item.has("id") && item.get("id").asLong == resourceId -> {
                val templates = parseTemplates(gson, item, resourceId)

                templates?.run {
                    list.addAll(templates)
                }
            }
        }
    }

    return ApiResponse(list)
}
