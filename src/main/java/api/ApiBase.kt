package api

import com.jalberix.bravaro.remote.model.Error
import okhttp3.Response
import ui.RemoteException
import java.io.IOException

/**
 * Runs server calls: a RemoteException or an I/O failure inside a call becomes an error reply.
 */
abstract class ApiBase {

    fun <T> safeApiCall(call: () -> ApiResponse<T>): ApiResponse<T> =
        try {
            call()
        } catch (e: RemoteException) {
            ApiResponse(Error(e.code, e.message))
        } catch (e: IOException) {
            ApiResponse(Error(Error.NETWORK, e.message))
        }

    fun <T> execute(call: () -> ApiResponse<T>): ApiResponse<T> = safeApiCall(call)

    fun <T> runRequest(call: () -> ApiResponse<T>): ApiResponse<T> = safeApiCall(call)

    /**
     * Throws the error of a reply with a failed HTTP status.
     */
    fun handleFailedResponse(response: Response): Nothing {
        val error = ResponseErrors.findResponseError(response)
        throw RemoteException(error?.code ?: response.code, error?.reason ?: response.message)
    }

    fun throwError(response: Response): Nothing = handleFailedResponse(response)

    fun throwApiError(response: Response): Nothing = handleFailedResponse(response)

    fun handleError(response: Response): Nothing = handleFailedResponse(response)

    protected fun Response.checkSuccess() {
        if (!isSuccessful) handleFailedResponse(this)
    }
}
