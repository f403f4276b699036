package prefs

import android.content.Context
import android.content.SharedPreferences

/** The app's stored flags ("app_pref"). */
class SharedPrefs private constructor(private val preferences: SharedPreferences) {

    /** A flag not stored reads false. */
    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    companion object {
        fun get(context: Context): SharedPrefs = SharedPrefs(context.getSharedPreferences("app_pref", Context.MODE_PRIVATE))
    }
}
