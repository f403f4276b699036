package utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import java.util.Locale

/**
 * Opens the point in a map or navigation app the user picks; zoom 0 leaves the app's own zoom.
 * Without an activity, or without such an app, nothing happens.
 */
fun openInNavigator(activity: Activity?, latitude: Double, longitude: Double, zoom: Int) {
    val point = String.format(Locale.US, "%.7f,%.7f", latitude, longitude)
    val zoomPart = if (zoom > 0) "&z=$zoom" else ""
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=$point$zoomPart"))
    try {
        activity?.startActivity(Intent.createChooser(intent, null))
    } catch (e: ActivityNotFoundException) {
    }
}
