package app.session

import com.jalberix.bravaro.remote.model.Session
import api.ApiResponse

/**
 * Each method takes the server base in endpoint, and the implementation appends the service path.
 * Every result comes back wrapped in ApiResponse, holding either the value or an error. listTokens
 * and the token updates return an empty string, not an error, when the reply has no hash. Callers
 * must treat that empty string as "no token".
 */
internal interface SessionApi {

    /**
     * Logs in with an auth hash.
     * @param paramsJson Request params as JSON string.
     * @return [Session] on success or an error on failure.
     */
    fun loginWithAuthHash(endpoint: String, paramsJson: String): ApiResponse<Session>

    /**
     * Logs in with a token.
     * @param paramsJson Request params as JSON string.
     * @return [Session] on success or an error on failure.
     */
    fun login(endpoint: String, paramsJson: String): ApiResponse<Session>

    /**
     * Logs out a session.
     * @param sid Session ID.
     * @return Success or an error.
     */
    fun logout(endpoint: String, sid: String): ApiResponse<Unit>

    /**
     * Creates or updates a token.
     * @param paramsJson Request params as JSON string.
     * @param sid Session ID.
     * @return Token string or an error.
     */
    fun updateToken(endpoint: String, paramsJson: String, sid: String): ApiResponse<String>

    /**
     * Creates or updates a token.
     * @param paramsJson Request params as JSON string.
     * @param sid Session ID.
     * @return Token string or an error.
     */
    fun updateTokenUnchecked(endpoint: String, paramsJson: String, sid: String): ApiResponse<String>

    /**
     * Updates a token without reading a result.
     * @param paramsJson Request params as JSON string.
     * @param sid Session ID.
     * @return Success or an error.
     */
    fun updateTokenVoid(endpoint: String, paramsJson: String, sid: String): ApiResponse<Unit>

    /**
     * Requests session events.
     * @param sid Session ID.
     * @return Success or an error.
     */
    fun pollEvents(endpoint: String, sid: String): ApiResponse<Unit>

    /**
     * Lists tokens.
     * @param paramsJson Request params as JSON string.
     * @param sid Session ID.
     * @return Hash of the first token or an error.
     */
    fun listTokens(endpoint: String, paramsJson: String, sid: String): ApiResponse<String>
}
