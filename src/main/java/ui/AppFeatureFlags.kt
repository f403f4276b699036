package ui

/**
 * Build features of the app. The version check stays on.
 */
object AppFeatureFlags {

    var versionName: String = ""
    var versionNumber: String = "1.0"

    val isVersionCheckEnabled: Boolean = true
    val isCustomBuild: Boolean = false
    val isSRPEnabled: Boolean = false
    val isSSOEnabled: Boolean = false
    val isCustomUrlEnabled: Boolean = true
    var isCustomServerEnabled: Boolean = true

    fun getAppName(): String = AppIdentity.appName

    fun getAppVersion(): String = versionNumber

    /** The build number sent with a login ("…v<code>"). */
    fun versionCode(): Long = versionNumber.filter { it.isDigit() }.toLongOrNull() ?: 0L

    fun isOnboardingDisabled(): Boolean = false

    /**
     * The default navigation menu: one entry per menu item, {"name": {"hidden", "available"}}.
     * The main shell opens no tab of its own for "map" and "dashboard", so they are hidden.
     */
    fun getNavigationMenuConfig(): String =
        "[" + listOf("monitoring", "map", "reports", "notifications", "geofences", "dashboard", "tracks", "video", "custom")
            .joinToString(",") { "{\"$it\":{\"hidden\":${it == "map" || it == "dashboard"},\"available\":true}}" } + "]"
}
