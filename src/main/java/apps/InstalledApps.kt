package apps

import android.app.Activity
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri

/**
 * The installed apps that can show a point on a map.
 */
object InstalledApps {
    fun getApps(activity: Activity): List<ResolveInfo> =
        activity.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")), 0)
}
