package logging

import android.util.Log

/**
 * Writes what the user reported, with who reported it, to the log under tag.
 */
object AnalyticsLogger {
    fun log(info: String, message: String, tag: String) {
        Log.i(tag, "$info: $message")
    }
}
