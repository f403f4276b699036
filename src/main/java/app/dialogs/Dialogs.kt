package app.dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.poweriotsolutions.powernav.R

/**
 * The main shell's dialogs. The show… functions show the dialog; showRatingDialog only builds it.
 */
object Dialogs {
    /**
     * A message with two actions: removing it, or opening what it is about.
     */
    fun showActionDialog(context: Context, message: String, title: String, onRemove: () -> Unit, onOpen: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onOpen() }
            .setNegativeButton(R.string.main_dialog_remove) { _, _ -> onRemove() }
            .show()
    }

    fun showConfirmDialog(context: Context, message: String, onYes: () -> Unit, onNo: () -> Unit = {}) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onYes() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onNo() }
            .show()
    }

    /**
     * Asks to remove something: yes calls onClick, no or backing out calls onDismiss.
     */
    fun showRemoveDialog(context: Context, message: String, onClick: () -> Unit, onDismiss: () -> Unit) {
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onClick() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onDismiss() }
            .setOnCancelListener { onDismiss() }
            .show()
    }

    /**
     * A message under title; closing it in any way calls onDismiss.
     */
    fun showMessageDialog(context: Context, message: String, title: String, onDismiss: () -> Unit) {
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { onDismiss() }
            .show()
    }

    /**
     * Asks how the user likes the app: yes, later (backing out counts as later) or no.
     */
    fun showRatingDialog(
        context: Context,
        message: String,
        title: String,
        onYes: () -> Unit,
        onLater: () -> Unit,
        onNo: () -> Unit
    ): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.yes) { _, _ -> onYes() }
        .setNeutralButton(R.string.ui_kit_later) { _, _ -> onLater() }
        .setNegativeButton(android.R.string.no) { _, _ -> onNo() }
        .setOnCancelListener { onLater() }
        .create()
}
