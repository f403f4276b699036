package api

/**
 * Repositories over the server APIs: a reply is unwrapped to its value, or its error is thrown.
 */
abstract class BaseApi {

    fun <T> unwrap(response: ApiResponse<T>): T = response.unwrap()

    @Suppress("UNCHECKED_CAST")
    fun <T> parseResponse(response: ApiResponse<*>): T = response.unwrap() as T
}
