/*
 * Declares the contract between a notifications screen and its presenter. The view side lists
 * display operations such as progress, empty and error states, server time, the filter dialog,
 * replacing or appending the list, and selection mode. The presenter side lists the user and
 * filter events it reacts to. The presenter is bound to the view through
 * Presenter<NotificationsView>. No behaviour or call order is defined here; implementations supply
 * it.
 */
package app.notifications

import app.ui.AnalyticsTracker
import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.ServerTime
import kotlin.Pair as Pair2
import mvp.Presenter

interface NotificationsContract {

    interface NotificationsView : ViewCallbacks {

        fun showProgress()

        fun showEmptyState()

        fun showError(message: String)

        fun showServerTime(serverTime: ServerTime)

        fun showFilterDialog()

        fun hideFilterDialog()

        fun clearList()

        fun showNotifications(notifications: List<NotificationMessage>)

        fun appendNotifications(notifications: List<NotificationMessage>)

        fun hideProgress()

        fun showNoResults()

        fun showSelectionMode()
    }

    interface NotificationFilterPresenter : AnalyticsTracker, Presenter<NotificationsView> {

        /**
         * Callers that omit checked pass false.
         */
        fun filterNotificationsByName(name: String, checked: Boolean = false)

        fun deselectAll()

        fun refresh()

        fun onNameChanged(name: String)

        fun onFilterApplied(name: String)

        /**
         * Intervals use kotlin.Pair through the Pair2 alias imported above, each holding two Long
         * values.
         */
        fun onIntervalsChanged(intervals: List<Pair2<Long, Long>>)

        fun onSearchQueryChanged(query: String)

        fun onIntervalsSelected(intervals: List<Pair2<Long, Long>>)

        fun cancelFilter()

        fun getFilter(): NotificationFilterByName

        fun applyName(name: String)

        fun onNotificationSelected(notification: NotificationMessage)

        fun updateFilter(name: String, intervals: List<Pair2<Long, Long>>)

        fun deleteNotifications(notifications: List<NotificationMessage>)

        /**
         * Value returned by getFilter, pairing a list of names with one integer index.
         */
        data class NotificationFilterByName(val names: List<String>, val checkedNameIndex: Int)
    }
}
