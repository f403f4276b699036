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
}
