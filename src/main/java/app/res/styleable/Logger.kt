package app.res.styleable

import android.util.Log

/**
 * Writes failures the user is not told about to the log.
 */
object Logger {
    fun log(message: String) {
        Log.w("Logger", message)
    }
}
