package api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull

/**
 * For replies read only for an error: the reply itself is the value.
 */
class GsonResponseHandler(gson: Gson) : ResponseParser<JsonElement>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<JsonElement> =
        ResponseErrors.findError(json)?.let { ApiResponse<JsonElement>(it) } ?: ApiResponse(json ?: JsonNull.INSTANCE)
}
