/*
 * Wraps Android intents so the UI can share text, copy it to the clipboard, open a feedback page
 * and share a file. shareFile exposes the file through FileProvider and opens a chooser for an
 * ACTION_SEND intent. To that chooser it adds one labelled, explicit ACTION_VIEW entry for each
 * activity that can open the same uri.
 */
package app.ui

import android.content.ComponentName
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import androidx.core.content.FileProvider
import com.poweriotsolutions.powernav.R
import java.io.File
import java.util.Locale

class ShareHelper(private val context: Context) {



    /**
     * Only "es" and "ru" pass their own code into the feedback_url format string; every other
     * language, for example "de", gets "en".
     */
    private fun getLocalizedFeedbackUrl(): String {
        val current = Locale.getDefault().language
        return if (current == "es" || current == "ru") {
            String.format(context.getString(R.string.feedback_url), current)
        } else {
            String.format(context.getString(R.string.feedback_url), "en")
        }
    }

    private fun createSendIntent(uri: Uri) = createBaseIntent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_STREAM, uri)
    }

    private fun createViewIntent(uri: Uri) = createBaseIntent().apply {
        action = Intent.ACTION_VIEW
        data = uri
    }

    /**
     * Both the send and the view intents come from this base, so both grant the receiving app read
     * access to the content uri.
     */
    private fun createBaseIntent() = Intent().apply {
        type = "application/pdf"
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    fun shareLocation(coordinates: String) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "");
            putExtra(Intent.EXTRA_TEXT, coordinates)
        }
        context.startActivity(
            Intent.createChooser(
                shareIntent,
                context.getString(R.string.popup_share_location)
            )
        )
    }

    /**
     * Puts the coordinates on the clipboard and says so.
     */
    fun copyCoordinates(coordinates: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.ui_kit_action_copy_coordinates), coordinates))
        Toast.makeText(context, R.string.copied, Toast.LENGTH_SHORT).show()
    }

    fun openFeedback() {
        try {
            // If no app can open the URL, or startActivity fails for any other reason, the
            // exception is printed and swallowed.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getLocalizedFeedbackUrl())))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun shareFile(filePath: String) {
        val file = File(filePath)
        // The authority is the package name, so a FileProvider with that authority must be
        // declared; a file outside its configured paths makes this call throw.
        val uri =
            FileProvider.getUriForFile(context, context.packageName, file)
        val shareIntent = createSendIntent(uri)
        val viewIntent = createViewIntent(uri)
        val cooperativeIntent = Intent.createChooser(shareIntent, "")
        // If no package manager is available, nothing is started.
        context.packageManager?.let { packageManager ->
            val resolvedIntentInfoList =
                packageManager.queryIntentActivities(viewIntent, 0)
            val labeledIntentList = ArrayList<LabeledIntent>()
            for (resolveInfo in resolvedIntentInfoList) {
                val packageName: String = resolveInfo.activityInfo.packageName
                // Each resolved activity gets its own view intent made explicit with a component,
                // and is wrapped with its app label and icon so it appears in the chooser beside
                // the send targets.
                createViewIntent(uri).apply {
                    component = ComponentName(packageName, resolveInfo.activityInfo.name)
                    labeledIntentList.add(
                        LabeledIntent(
                            this,
                            packageName,
                            resolveInfo.loadLabel(packageManager),
                            resolveInfo.icon
                        )
                    )
                }
            }
            cooperativeIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, labeledIntentList.toTypedArray())
            // The chooser is started only if something resolves it; otherwise the call ends
            // silently.
            if (cooperativeIntent.resolveActivity(packageManager) != null) {
                context.startActivity(cooperativeIntent)
            }
        }
    }
}
