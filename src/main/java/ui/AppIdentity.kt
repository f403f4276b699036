package ui

/**
 * The app's identity and the server it talks to. The server addresses are settings: the app's
 * start (or a test) points them at the server to use.
 */
object AppIdentity {

    const val DEFAULT_SERVER_URL = "https://hst-api.tracking.example"

    val instance: AppIdentity
        get() = this

    var version: String = "1.0"
    var appName: String = "com.poweriotsolutions.powernav"
    var appType: String = "release"

    var hstApiUrl: String = DEFAULT_SERVER_URL
        private set
    private var baseUrl: String = DEFAULT_SERVER_URL
    private var gisGeocodeUrl: String = "$DEFAULT_SERVER_URL/gis_geocode"

    fun setHstApiUrl(url: String) {
        hstApiUrl = url
    }

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    fun setGisGeocodeUrl(url: String) {
        gisGeocodeUrl = url
    }

    fun getBaseUrl(): String = baseUrl

    fun baseUrl(): String = baseUrl

    fun getGisGeocodeUrl(): String = gisGeocodeUrl

    /**
     * The server that users of this app log in to; per-user settings are keyed by it.
     */
    fun getServerUrl(): String = hstApiUrl

    /**
     * Points every address at one server.
     */
    fun useServer(url: String) {
        setHstApiUrl(url)
        setBaseUrl(url)
        setGisGeocodeUrl("$url/gis_geocode")
    }
}
