package app.res.styleable

import android.util.Log

/**
 * Writes failures the user is not told about to the error log.
 */
object ErrorLog {
    fun log(message: String) {
        Log.e("ErrorLog", message)
    }
}
