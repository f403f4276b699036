package config

/**
 * How this build of the app is configured.
 */
object AppConfig {

    /**
     * Whether fuel filling is shown as charging, for fleets of electric units. This build is for
     * fuel fleets.
     */
    fun isChargingFilling(): Boolean = false

    /**
     * What the build has on before the user changes anything.
     */
    object Defaults {
        /** The notifications (pushes and their screens) are on in this build. */
        fun isNotificationsEnabled(): Boolean = true
    }
}
