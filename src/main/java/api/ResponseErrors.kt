package api

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.bravaro.remote.model.Error
import okhttp3.Response

/**
 * Reads the server's error reply: an object with a non-zero "error" code and an optional "reason".
 */
object ResponseErrors {

    fun findError(json: JsonElement?): Error? {
        if (json == null || !json.isJsonObject) return null
        val code = json.asJsonObject.get("error") ?: return null
        if (!code.isJsonPrimitive || code.asInt == 0) return null
        val reason = json.asJsonObject.get("reason")?.takeIf { it.isJsonPrimitive }?.asString
        return Error(code.asInt, reason)
    }

    fun parseError(json: JsonElement?): Error? = findError(json)

    fun extractError(json: JsonElement?): Error? = findError(json)

    fun parse(json: JsonElement?): Error? = findError(json)

    /**
     * Reads the error from a reply's body; the body is consumed.
     */
    fun findResponseError(response: Response): Error? {
        val text = response.body?.string().orEmpty()
        return try {
            findError(JsonParser.parseString(text))
        } catch (e: RuntimeException) {
            null
        }
    }
}
