/*
 * Sends session-related requests to the remote service and turns their replies into ApiResponse
 * values. Every method but pollEvents posts a form to the ajax.html path under the given endpoint.
 * In that form, svc names the service, params carries the caller's JSON and, once logged in, sid
 * carries the session id; pollEvents posts only the sid to avl_evts. Each body runs inside execute
 * from ApiBase, and a non-successful HTTP status goes to checkSuccess. A service error found in
 * the reply becomes an error ApiResponse instead of a value, and both login calls share
 * toSessionResult to read the session object.
 */
package app.session

import com.google.gson.Gson
import com.jalberix.bravaro.remote.model.Session
import com.jalberix.bravaro.remote.parser.parseFeatures
import com.jalberix.bravaro.remote.parser.parseItem
import com.jalberix.bravaro.remote.parser.parseJson
import api.ApiBase
import api.ApiResponse
import api.HttpClient
import api.HttpClient.FormBuilder
import api.ResponseErrors
import okhttp3.Response

/**
 * Keeps no state of its own beyond the HTTP client; the endpoint arrives with each call, so one
 * instance can target different servers.
 */
internal class SessionApiClient(
    private val client: HttpClient
) : ApiBase(), SessionApi {

    override fun loginWithAuthHash(
        endpoint: String,
        paramsJson: String
    ): ApiResponse<Session> = execute {
        // The path is appended directly, so an endpoint that already ends in a slash produces a
        // double slash before bravaro.
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            // core/use_auth_hash receives the caller's JSON unchanged; for loginSession that
            // object holds authHash, checkService and operateAs.
            add("svc", "core/use_auth_hash")
            add("params", paramsJson)
        }
        val response = client.sendJson(url, form)
        response.toSessionResult()
    }

    override fun login(endpoint: String, paramsJson: String): ApiResponse<Session> = execute {
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            // token/login differs from the auth-hash login only in svc; the reply goes through the
            // same parser, so both return the same Session shape.
            add("svc", "token/login")
            add("params", paramsJson)
        }
        val response = client.sendJson(url, form)
        response.toSessionResult()
    }

    /**
     * Parses the body before looking at the status, then searches the parsed JSON for a service
     * error, and only reads fields when none is found. The keys eid, wsdk_version, tm, user and
     * features are read unconditionally, so a reply lacking one throws at that access. The keys
     * local_version, base_url, video_service_url, gis_geocode, gis_render and gis_sid fall back to
     * an empty string when absent.
     */
    private fun Response.toSessionResult(): ApiResponse<Session> = execute {
        val responseString = body?.parseJson()
        if (!isSuccessful) {
            checkSuccess()
        }
        val error = ResponseErrors.findError(responseString)
        // If the body was missing, responseString is null and the assertion below throws unless
        // findError has already returned an error for it.
        return@execute if (error != null) {
            ApiResponse(error)
        } else {
            responseString!!.asJsonObject.run {
                val sessionId = get("eid").asString
                val wsdkVersion = get("wsdk_version").asString
                val sessionStartTime = get("tm").asLong
                // Gson's get returns null only for a missing key; a key present with JSON null
                // yields JsonNull, which skips the fallback and makes asString throw.
                val localVersion = if (get("local_version") != null) {
                    get("local_version").asString
                } else {
                    ""
                }
                // user must be a JSON object, since asJsonObject throws for any other element;
                // parseItem builds the Session's user from it with a fresh Gson.
                val user = parseItem(
                    gson = Gson(),
                    jo = get("user").asJsonObject
                )
                val baseUrl = if (get("base_url") != null) {
                    get("base_url").asString
                } else {
                    ""
                }
                val videoServiceUrl = if (get("video_service_url") != null) {
                    get("video_service_url").asString
                } else {
                    ""
                }
                val gisGeocode = if (get("gis_geocode") != null) {
                    get("gis_geocode").asString
                } else {
                    ""
                }
                val gisRender = if (get("gis_render") != null) {
                    get("gis_render").asString
                } else {
                    ""
                }
                val features = parseFeatures(
                    Gson(),
                    get("features").asJsonObject
                )
                val gisSessionId = if (get("gis_sid") != null) {
                    get("gis_sid").asString
                } else {
                    ""
                }
                // Session is built from positional arguments, so this order must match its
                // constructor; gisSessionId goes before gisGeocode and gisRender here although it
                // is read after them.
                return@run ApiResponse(
                    Session(
                        sessionId,
                        wsdkVersion,
                        localVersion,
                        sessionStartTime,
                        user,
                        features,
                        baseUrl,
                        videoServiceUrl,
                        gisSessionId,
                        gisGeocode,
                        gisRender
                    )
                )
            }
        }
    }

    /**
     * Sends an empty params object plus the sid; success depends only on the status and on
     * findResponseError given the raw Response, with no value read.
     */
    override fun logout(
        endpoint: String,
        sid: String
    ): ApiResponse<Unit> = execute {
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            add("svc", "core/logout")
            add("params", "{}")
            add("sid", sid)
        }
        val response = client.sendJson(url, form)
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val error = ResponseErrors.findResponseError(response)
        return@execute if (error == null) {
            ApiResponse(Unit)
        } else {
            ApiResponse(error)
        }
    }

    /**
     * Returns the hash under key h of the reply object, so a reply of {"h":"x1"} gives "x1" and {}
     * gives an empty string.
     */
    override fun updateToken(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<String> = execute {
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            add("svc", "token/update")
            add("params", paramsJson)
            add("sid", sid)
        }
        val response = client.sendJson(url, form)
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val responseString = response.body?.parseJson()
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val error = ResponseErrors.findError(responseString)
        return@execute if (error != null) {
            ApiResponse(error)
        } else {
            ApiResponse(
                responseString!!.asJsonObject.let {
                    if (it.has("h")) it.get("h").asString else ""
                }
            )
        }
    }

    /**
     * Uses the same request and parsing as updateToken but checks the status only once, before the
     * body is read; getSessionValue calls it to create the video-service token.
     */
    override fun updateTokenUnchecked(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<String> = execute {
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            add("svc", "token/update")
            add("params", paramsJson)
            add("sid", sid)
        }
        val response = client.sendJson(url, form)
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val responseString = response.body?.parseJson()
        val error = ResponseErrors.findError(responseString)
        return@execute if (error != null) {
            ApiResponse(error)
        } else {
            ApiResponse(
                responseString!!.asJsonObject.let {
                    if (it.has("h"))
                        it.get("h").asString
                    else ""
                }
            )
        }
    }

    /**
     * Sends the same token/update request but reads no value, judging only status and
     * findResponseError; storeCredentials calls it with callMode delete.
     */
    override fun updateTokenVoid(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<Unit> = execute {
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            add("svc", "token/update")
            add("params", paramsJson)
            add("sid", sid)
        }
        val response = client.sendJson(url, form)
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val error = ResponseErrors.findResponseError(response)
        return@execute if (error == null) {
            ApiResponse(Unit)
        } else {
            ApiResponse(error)
        }
    }

    /**
     * Expects the reply to be a JSON array and looks only at its first element:
     * [{"h":"a"},{"h":"b"}] gives "a", while [] or a first element without h gives "". A reply
     * that is an object rather than an array makes asJsonArray throw.
     */
    override fun listTokens(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<String> = execute {
        val url = "$endpoint/bravaro/ajax.html"
        val form = FormBuilder().apply {
            add("svc", "token/list")
            add("params", paramsJson)
            add("sid", sid)
        }
        val response = client.sendJson(url, form)
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val responseString = response.body?.parseJson()
        val error = ResponseErrors.findError(responseString)
        return@execute if (error == null) {
            ApiResponse(
                responseString!!.asJsonArray.firstOrNull()?.asJsonObject.let {
                    if (it == null) "" else
                    if (it.has("h"))
                        it.get("h").asString
                    else ""
                }
            )
        } else {
            ApiResponse(error)
        }
    }

    /**
     * Posts to avl_evts through sendForm rather than sendJson, with only the sid; the reply yields
     * no value, just success or an error.
     */
    override fun pollEvents(
        endpoint: String,
        sid: String
    ): ApiResponse<Unit> = execute {
        val url = "$endpoint/avl_evts"
        val form = FormBuilder().apply {
            add("sid", sid)
        }
        val response = client.sendForm(url, form)
        if (!response.isSuccessful) {
            response.checkSuccess()
        }
        val error = ResponseErrors.findResponseError(response)
        return@execute if (error != null) {
            ApiResponse(error)
        } else {
            ApiResponse(Unit)
        }
    }
}
