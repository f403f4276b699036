/*
 * Deserializes a non-error, non-null response into a UserLocaleResponse with Gson, using the
 * nested TypeToken subclass for the type. A JSON null body is reported as a generic Error.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.item.UserLocaleResponse
import com.jalberix.bravaro.remote.model.Error
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser

class UserLocaleParser(gson: Gson): ResponseParser<UserLocaleResponse>(gson) {
    override fun parse(json: JsonElement?): ApiResponse<UserLocaleResponse> {
        ResponseErrors.findError(json)?.let {
            return ApiResponse(it)
        }
        return if (!json!!.isJsonNull) {
            ApiResponse(gson().fromJson<UserLocaleResponse>(json, UserLocaleTypeToken().type) as UserLocaleResponse)
        } else {
            ApiResponse(Error())
        }
    }

    /**
     * This named subclass carries the UserLocaleResponse type to Gson at runtime.
     */
    class UserLocaleTypeToken : TypeToken<UserLocaleResponse>()
}
