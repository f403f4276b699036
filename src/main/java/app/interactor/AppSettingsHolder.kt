/*
 * Keeps a private SettingsStore given at construction and exposes no members of its own.
 */
package app.interactor

import app.repository.SettingsStore

class AppSettingsHolder constructor(
    private val appSettings: SettingsStore,
) {

    companion object
}
