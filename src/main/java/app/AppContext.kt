package app

import android.content.Context

/** The application's context, set by the application when it starts. */
object AppContext {
    lateinit var instance: Context
}
