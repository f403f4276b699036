/*
 * Turns the server's JSON reply into a list of trailers, or into an error response when
 * ResponseErrors finds an error in it.
 */
package trailers

import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.item.Trailer

/**
 * resource/get_unit_trailers: an array of {id, n, u (unit id)}.
 */
class TrailersParser(gson: Gson) : ResponseParser<List<Trailer>>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<List<Trailer>> {
        ResponseErrors.findError(json)?.let { return ApiResponse(it) }
        // A null or non-array reply gives an empty list, not an error.
        val trailers = json?.takeIf { it.isJsonArray }?.asJsonArray ?: return ApiResponse(emptyList())
        return ApiResponse(trailers.map {
            val trailer = it.asJsonObject
            // id must be present; a missing n becomes empty and a missing u becomes 0.
            Trailer(trailer.get("id").asLong, trailer.get("n")?.asString.orEmpty(), trailer.get("u")?.asLong ?: 0L)
        })
    }
}
