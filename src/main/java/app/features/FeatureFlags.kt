package app.features

import app.config.AppConfig

/**
 * Features that depend on the build: charges are there only in builds for electric fleets.
 */
object FeatureFlags {
    fun isChargesAvailable(): Boolean = AppConfig.isChargingFilling()
}
