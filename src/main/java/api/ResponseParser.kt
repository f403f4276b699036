package api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.parser.parseJson
import okhttp3.Response

/**
 * Turns one reply (or one entry of a batch reply) into an ApiResponse.
 */
abstract class ResponseParser<T>(private val gson: Gson = Gson()) {

    fun gson(): Gson = gson

    abstract fun parse(json: JsonElement?): ApiResponse<T>

    fun parse(response: Response): ApiResponse<T> = parse(response.body?.let { parseJson(it) })
}
