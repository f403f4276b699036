package ui

/**
 * The server addresses the APIs post to: sessionUrl for logins and tokens, baseUrl for the
 * session's calls.
 */
class UrlHelper {

    fun sessionUrl(): String = AppIdentity.hstApiUrl

    fun baseUrl(): String = AppIdentity.getBaseUrl()

    fun getApiUrl(): String = AppIdentity.getBaseUrl()
}
