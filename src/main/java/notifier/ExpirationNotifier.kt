package notifier

import com.google.firebase.crashlytics.FirebaseCrashlytics
import expiration.LocalExpirationInfo

/**
 * Reports a local block (the app version expired on a server) to the crash reports; needs an
 * initialized FirebaseApp.
 */
object ExpirationNotifier {

    class LocalExpirationException(message: String) : Exception(message)

    fun show(server: String, info: LocalExpirationInfo, appName: String, appVersion: String, isFatal: Boolean) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.setCustomKey("server", server)
        crashlytics.setCustomKey("fatal", isFatal)
        crashlytics.recordException(LocalExpirationException("$appName $appVersion: ${info.message}"))
    }
}
