/*
 * Declares a single setting write taking a Long, a path and a key.
 */
package app.repository

interface ConfigRepository {
    fun saveSetting(speed: Long, path: String, key: String)
}
