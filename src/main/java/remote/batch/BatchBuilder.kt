/*
 * Collects several service calls into one JSON array of {svc, params} objects and registers each
 * call's parser with a ServiceBatch in the same order. The builder methods return the builder so
 * calls can be chained. buildJson yields the request body, and getResponseHandlers yields the
 * ServiceBatch that later parses the response array by position.
 */
package remote.batch

import api.ResponseParser
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class BatchBuilder {
    private val requestList = JsonArray()
    private val responseHandlers = ServiceBatch()

    /**
     * Adding the request and its parser in one place keeps request i aligned with parser i, which
     * ServiceBatch.parseResults depends on.
     */
    private fun addRequestEntry(svc: String, params: JsonObject, key: String?, parser: ResponseParser<*>) {
        val request = JsonObject()
        request.addProperty("svc", svc)
        request.add("params", params)
        requestList.add(request)
        responseHandlers.addRequest(svc, key, parser)
    }

    fun addRequest(svc: String, params: JsonObject, handler: ResponseParser<*>): BatchBuilder {
        addRequestEntry(svc, params, null, handler)
        return this
    }


    /**
     * The key lets findResultByKey tell apart results of calls to the same service.
     */
    fun addRequestWithKey(svc: String, key: String?, params: JsonObject, parser: ResponseParser<*>): BatchBuilder {
        addRequestEntry(svc, params, key, parser)
        return this
    }

    fun addRequestWithMap(svc: String, params: Map<String, JsonElement>, handler: ResponseParser<*>): BatchBuilder {
        val paramsObject = JsonObject()
        params.forEach {
            paramsObject.add(it.key, it.value)
        }

        addRequestEntry(svc, paramsObject, null, handler)
        return this
    }


    fun buildJson() = requestList.toString()

    fun getResponseHandlers() = responseHandlers
}
