/*
 * Builds a dialog that lists the allowed notification types, closes it when one is picked and then
 * hands the type to the caller. The dialog is created before the adapter so the click lambda can
 * capture it, and show returns it without displaying it.
 */
package notifications.type

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.bravaro.domain.entities.NotificationType
import com.poweriotsolutions.powernav.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder

fun show(
    context: Context,
    onNotificationTypeSelect: (type: NotificationType) -> Unit
): AlertDialog {
    val builder = DialogBuilder(context)
    val dialog = builder.create()
    val rootView = LayoutInflater.from(context)
        .inflate(R.layout.dialog_notification_type_selection, null, false)

    rootView.findViewById<RecyclerView>(R.id.notification_types).adapter =
        NotificationTypeAdapter {
            onTypeSelected(dialog, onNotificationTypeSelect, it)
        }
    dialog.setView(rootView)
    return dialog
}

private fun onTypeSelected(
    dialog: AlertDialog,
    onNotificationTypeSelect: (type: NotificationType) -> Unit,
    type: NotificationType
) {
    // Dismissing first means the callback runs with the dialog already closing.
    dialog.dismiss()
    onNotificationTypeSelect(type)
}
