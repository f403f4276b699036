package app.settings2

import android.content.Context
import app.repository.ConfigRepository

/**
 * Settings kept as numbers under a path and key, in the "config" preferences file.
 */
class ConfigStore(context: Context) : ConfigRepository {

    private val preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE)

    override fun saveSetting(speed: Long, path: String, key: String) {
        preferences.edit().putLong("$path/$key", speed).apply()
    }
}
