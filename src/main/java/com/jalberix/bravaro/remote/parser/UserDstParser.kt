/*
 * Turns an object mapping numeric-string keys to integer flags into pairs of keys for DST periods,
 * in the object's iteration order. The pattern of flags decides how the keys pair up. Only an
 * object with exactly four entries produces pairs; any other size returns an empty list.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.item.UserDstResponse
import com.jalberix.bravaro.remote.model.Error
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser

class UserDstParser(gson: Gson): ResponseParser<List<UserDstResponse>> (gson) {

    override fun parse(json: JsonElement?): ApiResponse<List<UserDstResponse>> {
        val error = ResponseErrors.findError(json)

        if (error != null) {
            return ApiResponse(error)
        }

        val items: MutableList<UserDstResponse> = mutableListOf()

        // A JSON null or non-object body is reported as a generic Error rather than as an empty
        // list.
        if (json!!.isJsonNull || !json.isJsonObject) {
            return ApiResponse(Error())
        }
        val array = mutableListOf<Pair<Long, Int>>()
        // Every key must parse as a Long and every value as an Int, otherwise the conversion
        // throws.
        json.asJsonObject.entrySet().forEachIndexed { i, entry ->
            val pair = Pair(entry.key.toLong(), entry.value.asInt)
            array.add(pair)
        }

        if (array.size == 4) {

            // With keys a,b,c,d, flags 0,?,?,0 and c below b, the result is the pairs (a,c) and
            // (b,d).
            if (array[2].first < array[1].first
                && array[0].second == 0
                && array[3].second == 0
            ) {

                items.add(UserDstResponse(array[0].first, array[2].first))
                items.add(UserDstResponse(array[1].first, array[3].first))

            }
            else if (array[0].second == 1
                && array[1].second == 0
                && array[2].second == 1
                && array[3].second == 1
            ) {

                // Flags 1,0,1,1 give two consecutive pairs, (a,b) and (c,d).
                items.add(UserDstResponse(array[0].first, array[1].first))
                items.add(UserDstResponse(array[2].first, array[3].first))

            }
            else {

                // Any other pattern of four yields a single pair built from the middle keys (b,c).
                items.add(UserDstResponse(array[1].first, array[2].first))
            }
        }
        return ApiResponse(items)
    }
}
