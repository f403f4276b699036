/*
 * Sends a built batch under a session id and returns its parsed ServiceBatch.
 */
package remote.batch

import api.ApiResponse

interface BatchRemote {
    fun executeBatch(endpoint: String, batchBuilder: BatchBuilder, sid: String): ApiResponse<ServiceBatch>
}
