/*
 * Sends a whole batch as a single form request to the endpoint's ajax.html. The form names the
 * service core/batch and carries the batch JSON as params along with the session id. The reply
 * body is parsed as JSON. On a successful HTTP status, a top-level error in the reply becomes an
 * error response; otherwise the builder's ServiceBatch parses the per-request results. Other
 * statuses go to handleFailedResponse, and the whole call runs inside safeApiCall.
 */
package remote.batch

import api.ApiBase
import api.ApiResponse
import api.HttpClient
import api.ResponseErrors
import com.jalberix.bravaro.remote.model.Error
import com.jalberix.bravaro.remote.parser.parseJson

class RemoteBatchClient(private val client: HttpClient) : ApiBase(), BatchRemote {

    override fun executeBatch(endpoint: String, batchBuilder: BatchBuilder, sid: String): ApiResponse<ServiceBatch> {
        return safeApiCall { sendBatchRequest(endpoint, batchBuilder, sid) }
    }

    private fun sendBatchRequest(endpoint: String, batchBuilder: BatchBuilder, sid: String): ApiResponse<ServiceBatch> {
        val url = "$endpoint/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "core/batch")
        form.add("params", batchBuilder.buildJson())
        form.add("sid", sid)
        val response = client.request(url, form)

        val json = response.body?.let { responseBody ->
            parseJson(responseBody)
        }

        return when {
            response.isSuccessful -> {
                val error: Error? = ResponseErrors.parseError(json)
                if (error != null) {
                    ApiResponse(error)
                } else {
                    // parseResults fills the ServiceBatch object held by the builder, and that
                    // same object is wrapped in the returned response.
                    batchBuilder.getResponseHandlers().apply {
                        parseResults(json!!)
                    }.let {
                        ApiResponse(batchBuilder.getResponseHandlers())
                    }
                }
            }
            else -> {
                // Always throws
                handleFailedResponse(response)
            }
        }
    }
}
