package push

import android.app.Notification
import mvp.BaseView

/**
 * Shows the system notifications that pushes bring.
 */
interface PushView : BaseView {
    fun showNotification(notification: Notification, id: Int)
}
