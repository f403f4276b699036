/*
 * Records each request's service name, optional key and parser in order, then after parseResults
 * holds each parsed response alongside its service and key. The lookups return nothing until
 * parseResults has run.
 */
package remote.batch

import api.ApiResponse
import api.ResponseParser
import com.google.gson.JsonElement

class ServiceBatch {
    private val pendingRequests: MutableList<Triple<String, String?, ResponseParser<*>>> = arrayListOf()
    private val parsedRequests: MutableList<Triple<String, String?, ApiResponse<*>>> = arrayListOf()

    fun getResults(): List<ApiResponse<*>> {
        return parsedRequests.map { it.third }
    }

    /**
     * When several requests share a key, the earliest one's result is returned.
     * findResultByService works the same way by service name.
     */
    fun findResultByKey(key: String): ApiResponse<*>? {
        return parsedRequests.find { it.second == key }?.third
    }

    fun findResultByService(svc: String): ApiResponse<*>? {
        return parsedRequests.find { it.first == svc }?.third
    }

    /**
     * For example, pending requests [A, B] with a response array [a, b] store A's parser applied
     * to a and B's parser applied to b. Extra array elements are ignored, but a shorter array
     * makes data.get throw.
     */
    fun parseResults(jeRoot: JsonElement) {
        val data = jeRoot.asJsonArray
        // Responses come back in the same order as the requests were added
        pendingRequests.forEachIndexed { index, (svc, key, parser) ->
            parsedRequests.add(Triple(svc, key, parser.parse(data.get(index))))
        }
    }

    internal fun addRequest(svc: String, key: String?, responseParser: ResponseParser<*>): Boolean {
        return pendingRequests.add(Triple(svc, key, responseParser))
    }
}
