/*
 * Lets the presenter show or hide the notifications screen's create-template button.
 */
package app.notifications2

import app.ui.ViewCallbacks

interface NotificationsView : ViewCallbacks {
    fun setCreateTemplateVisible(isVisible: Boolean)
}
