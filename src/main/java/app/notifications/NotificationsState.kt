/*
 * Keeps view state for the notifications screen as an integer flag that enable and disable switch.
 * restoreState returns this instance when given a bundle and null otherwise, while saveState and
 * applyState do nothing.
 */
package app.notifications

import android.os.Bundle
import app.notifications.NotificationsContract.NotificationsView
import state.ViewState as StateStore

class NotificationsState : StateStore<NotificationsView> {

    // 1 while enabled, 0 otherwise
    private var state = 0

    companion object {
        private val KEY_TEMPLATES =
            NotificationsContract::class.java.name + "KeyTemplates"
    }

    /**
     * The bundle's contents are never read; only whether it is null decides the result.
     */
    override fun restoreState(bundle: Bundle?): StateStore<NotificationsView>? {
        val result: StateStore<NotificationsView>?
        if (bundle == null) {
            result = null
        } else {
            result = this
        }
        return result
    }

    override fun saveState(out: Bundle) {

    }

    override fun applyState(view: NotificationsView, checked: Boolean) {

    }

    fun enable() {
        state = 1
    }

    fun disable() {
        state = 0
    }
}
