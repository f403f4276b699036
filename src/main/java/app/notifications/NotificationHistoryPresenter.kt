/*
 * Reloads every message from the repository on each refresh and filters the list in memory by
 * name, intervals and query. Name and intervals exist twice. matches() reads the applied pair, and
 * the filter dialog edits the pending pair. onFilterApplied applies the given name with the
 * pending intervals. cancelFilter copies the applied pair back into the pending one. refresh also
 * rebuilds the sorted, distinct names that getFilter offers.
 */
package app.notifications

import app.notifications.NotificationsContract.NotificationFilterPresenter
import app.notifications.NotificationsContract.NotificationFilterPresenter.NotificationFilterByName
import app.notifications.NotificationsContract.NotificationsView
import app.repository.NotificationRepository
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.NotificationMessage
import mvp.ViewActionCallback

/**
 * The received notifications, newest first, filtered by notification name, time intervals (s,
 * inclusive) and a search text over name and text. Filter choices made in the filter dialog
 * (onNameChanged, onIntervalsChanged) wait for onFilterApplied.
 */
class NotificationHistoryPresenter(
    private val repository: NotificationRepository,
    private val session: SessionRepository
) : ViewActionCallback<NotificationsView>(), NotificationFilterPresenter {

    private var name: String? = null
    private var intervals: List<Pair<Long, Long>> = emptyList()
    private var query = ""
    /**
     * getFilter prefers pendingName, so the dialog reflects the last choice made in it.
     */
    private var pendingName: String? = null
    private var pendingIntervals: List<Pair<Long, Long>> = emptyList()
    private var names: List<String> = emptyList()

    override fun onViewAttached(view: NotificationsView) {
        view.showServerTime(session.getServerTimeAt())
        refresh()
    }

    override fun refresh() {
        withView { view ->
            view.showProgress()
            val all = repository.getMessagesByUnit(null)
            // Names come from all messages, not only the shown ones, so every name stays
            // selectable while a filter hides the others.
            names = all.map { it.name }.distinct().sorted()
            val shown = all.filter(::matches)
            view.clearList()
            // An empty repository shows the empty state. Messages that exist but none of which
            // pass the filter show "no results" instead.
            when {
                all.isEmpty() -> view.showEmptyState()
                shown.isEmpty() -> view.showNoResults()
                else -> view.showNotifications(shown)
            }
            view.hideProgress()
        }
    }

    private fun matches(message: NotificationMessage) =
        (name == null || message.name == name) &&
            (intervals.isEmpty() || intervals.any { (from, to) -> message.time in from..to }) &&
            (query.isEmpty() || message.name.contains(query, ignoreCase = true) || message.text.contains(query, ignoreCase = true))

    override fun filterNotificationsByName(name: String, checked: Boolean) {
        // Unchecking clears the name filter, whichever name was unchecked.
        this.name = name.takeIf { checked }
        pendingName = this.name
        refresh()
    }

    override fun applyName(name: String) = filterNotificationsByName(name, true)

    override fun deselectAll() {
        name = null
        pendingName = null
        refresh()
    }

    override fun onNameChanged(name: String) {
        pendingName = name
    }

    override fun onIntervalsChanged(intervals: List<Pair<Long, Long>>) {
        pendingIntervals = intervals
    }

    override fun onFilterApplied(name: String) {
        withView { it.hideFilterDialog() }
        // The name comes from the dialog, not from pendingName. An empty name means all names,
        // because updateFilter turns it into null.
        updateFilter(name, pendingIntervals)
    }

    override fun cancelFilter() {
        pendingName = this.name
        pendingIntervals = intervals
        withView { it.hideFilterDialog() }
    }

    override fun onIntervalsSelected(intervals: List<Pair<Long, Long>>) {
        this.intervals = intervals
        refresh()
    }

    override fun updateFilter(name: String, intervals: List<Pair<Long, Long>>) {
        // An empty name becomes null, which turns the name check in matches() off.
        this.name = name.ifEmpty { null }
        this.intervals = intervals
        refresh()
    }

    override fun onSearchQueryChanged(query: String) {
        this.query = query
        refresh()
    }

    /** The names received so far and the one filtered by (-1: none). */
    override fun getFilter() = NotificationFilterByName(names, names.indexOf(pendingName ?: name))

    override fun onNotificationSelected(notification: NotificationMessage) {
        // Only marks the message read. Nothing is reloaded, so the list is not redrawn here.
        repository.markMessagesRead(listOf(notification.id to notification.unitId))
    }

    override fun deleteNotifications(notifications: List<NotificationMessage>) {
        repository.deleteMessages(notifications.map { it.id to it.unitId })
        // Reloads after deleting, so removed messages leave the list and the names.
        refresh()
    }
}
