package app.main

import app.model.MenuItem
import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.UserMessage

/**
 * The main shell as its presenter drives it: the menu, the selected tab, the dialogs (messages,
 * rating, feedback, notifications prompt, remote apps, account expiry) and the bottom panel.
 */
interface MainView : ViewCallbacks {
    fun showDates(dates: List<MenuItem>)

    fun showSelectedTab(tab: Int)

    fun showMessage(message: UserMessage)

    fun showMessageWithActions(message: UserMessage)

    /**
     * The local-expiry text; dateOfExpiration holds day, month and year separated by spaces.
     */
    fun showError(dateOfExpiration: String)

    fun showExpiration(visible: Boolean, endTrialTime: Long)

    fun showAccountExpiration(expirationDays: Int)

    fun showRating()

    fun requestReview()

    fun showFeedback()

    fun showNotificationsPrompt()

    fun showRemoveRemoteApps()

    fun clearNotifications()

    fun setLoading(loading: Boolean)

    fun restorePanel()

    fun restoreReportsPanel()

    fun setPanelHidden()

    fun setPanelCollapsed()

    fun onCollapseRequested()

    fun onRefresh()
}
