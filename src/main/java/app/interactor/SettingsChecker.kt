/*
 * Returns the streams repository's isStreamActive answer, read fresh on each call.
 */
package app.interactor

import app.repository.StreamsRepository

class SettingsChecker(private val settingsRepository: StreamsRepository) {

    fun isEnabled(): Boolean = settingsRepository.isStreamActive()
}
