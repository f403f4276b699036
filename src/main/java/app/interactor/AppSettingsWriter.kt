/*
 * Passes a chosen mode number to the settings store as the map type.
 */
package app.interactor

import app.repository.SettingsStore

class AppSettingsWriter(
    private val appSettingsRepository: SettingsStore
) {

    fun saveMode(mode: Int) {
        appSettingsRepository.setMapType(mode)
    }
}
