/*
 * Declares what the presenter can tell the messages screen to do: toggle loading, content, empty,
 * report and notification states, show messages, errors, dates and badges, pick a tab, and show an
 * expiration notice with its end time.
 */
package app.main

import app.model.MenuItem
import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.UserMessage

interface MessagesView : ViewCallbacks {
    fun showLoading()
    fun hideLoading()
    fun showMessage(data: UserMessage?)
    fun showError(errorMessage: String)
    fun showNoInternet()
    fun showDates(data: List<MenuItem?>?)
    fun setBadge(count: Int)
    fun showSelectedTab(tabIndex: Int)
    fun clearTabs()
    fun showNotification(userMessage: UserMessage?)
    fun hideNotification()
    fun showReports()
    fun hideReports()
    fun showEmptyState()
    fun hideEmptyState()
    fun showContent()
    fun hideContent()
    fun showExpiration(showWhiteLabelBill: Boolean, billEndTime: Long)
    fun setLoading(isBusy: Boolean)
}
