/*
 * Collects user notifications from an array of wrapped items. For each element with both "d" and
 * "i", it walks the entries of d.usnf, and every entry carrying a "d" message becomes a
 * UserNotificationModel with "id" as type, "t" as time and "h" as title. The message text is
 * itself parsed as JSON and its "body" is used. A parsed object without "body" becomes a single
 * space, and text that fails to yield an object stays as it was.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.bravaro.data.model.MessageContents
import com.jalberix.bravaro.data.model.UserNotificationModel
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser

class UserNotificationsParser(gson: Gson) :
    ResponseParser<List<UserNotificationModel>>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<List<UserNotificationModel>> {
        ResponseErrors.findError(json)?.let {
            return ApiResponse(it)
        }

        val items: MutableList<UserNotificationModel> = mutableListOf()

        // A null json yields an empty list rather than an error, because the safe calls skip the
        // whole loop.
        json?.asJsonArray?.filter { it.asJsonObject.has("d") && it.asJsonObject.has("i") }
            ?.forEach {
                val m = it.asJsonObject.get("d").asJsonObject
                if (m.has("usnf")) {
                    val v = m.get("usnf").asJsonObject
                    v.entrySet().forEach { ve ->
                        if (ve.value.asJsonObject.has("d")) {
                            val message = ve.value.asJsonObject.get("d").asString
                            // Entries that have "d" must also have "h", "t" and "id"; a missing
                            // one throws out of parse, since only the body parsing is inside the
                            // try.
                            val title = ve.value.asJsonObject.get("h").asString
                            var time = ve.value.asJsonObject.get("t").asLong
                            val type = ve.value.asJsonObject.get("id").asInt
                            var value = message
                            try {
                                val mparse = JsonParser().parse(value)
                                value = if (mparse.asJsonObject.has("body")) mparse.asJsonObject.get("body").asString else " "
                            } catch (ex: Exception) {
                            }
                            // The last two fields are the same for every notification: an empty
                            // string and false.
                            items.add(UserNotificationModel(type, time, MessageContents(value), title, "", false))
                        }
                    }
                }
            }
        return ApiResponse(items)
    }
}
