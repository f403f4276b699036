package popups

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.poweriotsolutions.powernav.R

/**
 * Asks for written feedback under message. Send (enabled once something is typed) hands the text
 * to onSend; Cancel or backing out calls onDismiss. The dialog's view is laid out for root.
 */
fun createFeedbackDialog(
    activity: Activity,
    message: String,
    root: ViewGroup,
    onSend: (String) -> Unit,
    onDismiss: () -> Unit,
): AlertDialog {
    val view = LayoutInflater.from(activity).inflate(R.layout.feedback_dialog, root, false)
    view.findViewById<TextView>(R.id.feedbackMessage).text = message
    val input = view.findViewById<EditText>(R.id.feedbackInput)
    val dialog = AlertDialog.Builder(activity)
        .setView(view)
        .setPositiveButton(R.string.ui_kit_send) { _, _ -> onSend(input.text.toString()) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> onDismiss() }
        .setOnCancelListener { onDismiss() }
        .create()
    input.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrBlank()
        }
    })
    return dialog
}

/**
 * Asks whether the sensors shown are useful: yes, later (backing out counts as later) or no.
 */
fun createSensorsFeedbackDialog(
    context: Context,
    body: String,
    title: String,
    onYes: () -> Unit,
    onLater: () -> Unit,
    onNo: () -> Unit,
): AlertDialog = AlertDialog.Builder(context)
    .setTitle(title)
    .setMessage(body)
    .setPositiveButton(android.R.string.yes) { _, _ -> onYes() }
    .setNeutralButton(R.string.ui_kit_later) { _, _ -> onLater() }
    .setNegativeButton(android.R.string.no) { _, _ -> onNo() }
    .setOnCancelListener { onLater() }
    .create()

/**
 * Pops up a unit's actions at anchor, leaving out those the unit cannot take: commands without
 * commands, the report without report templates, the location actions without a position and the
 * track without the rights to view and run reports.
 */
fun showUnitActionsMenu(
    anchor: View,
    hasCommands: Boolean,
    canMakeReport: Boolean,
    hasPosition: Boolean,
    canBuildTrack: Boolean,
    onItemClick: (MenuItem) -> Boolean,
) {
    val popup = PopupMenu(anchor.context, anchor)
    popup.inflate(R.menu.unit_actions)
    with(popup.menu) {
        findItem(R.id.itemSendCommand).isVisible = hasCommands
        findItem(R.id.itemMakeReport).isVisible = canMakeReport
        findItem(R.id.itemBuildTrack).isVisible = canBuildTrack
        findItem(R.id.itemShareLocation).isVisible = hasPosition
        findItem(R.id.itemNavigationApps).isVisible = hasPosition
        findItem(R.id.copyCoordinates).isVisible = hasPosition
    }
    popup.setOnMenuItemClickListener { onItemClick(it) }
    popup.show()
}
