package app.config

/**
 * The build's configuration: which notification types the app offers, what the user may change
 * and how fuel filling is shown.
 */
object AppConfig {

    /** The notifications screens are on in this build. */
    val isEnabled: Boolean = true

    /** A restricted build shows notifications but lets nobody create them. */
    val isRestricted: Boolean = false

    fun hasAllNotificationTypes(): Boolean = true

    fun hasGeofenceNotifications(): Boolean = true

    fun hasSpeedNotifications(): Boolean = true

    fun hasSosNotifications(): Boolean = true

    fun hasParameterNotifications(): Boolean = true

    fun isEditingAllowed(): Boolean = true

    /**
     * Whether fuel filling is shown as charging, for fleets of electric units. This build is for
     * fuel fleets.
     */
    fun isChargingFilling(): Boolean = false

    /** The version check stays in force: it is never skipped. */
    fun isVersionCheckSkipped(): Boolean = false

    fun hideAddNewGeofenceButton(): Boolean = false

    fun mustAddSpeedingNotifications(): Boolean = false

    fun mustAddGisSpeedingNotifications(): Boolean = false

    fun mustAddZoneDetectionNotifications(): Boolean = false

    fun mustAddSosNotifications(): Boolean = false

    /**
     * What the build has on before the user changes anything.
     */
    object Defaults {
        /** The notifications (pushes and their screens) are on in this build. */
        fun isNotificationsEnabled(): Boolean = isEnabled
    }
}
