package app.utils

import android.os.Build
import ui.AppFeatureFlags

/**
 * What a message to the app's makers tells about the client: the app with its version, the device
 * and its Android version.
 */
fun clientInfo(): String =
    "${AppFeatureFlags.getAppName()} ${AppFeatureFlags.getAppVersion()}; ${Build.MANUFACTURER} ${Build.MODEL}; Android ${Build.VERSION.RELEASE}"
