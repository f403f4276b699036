/*
 * Returns true only when the stored page size is below amount and auto-refresh is off; for
 * example, page size 20 with amount 25 gives true. A null page size throws.
 */
package app.interactor

import app.repository.SettingsStore

class ReviewPromptPolicy(private val appSettingsRepository: SettingsStore) {
    fun isBelowThreshold(amount: Int): Boolean {
        return appSettingsRepository.getPageSize()!! < amount && !appSettingsRepository.isAutoRefresh()
    }
}
