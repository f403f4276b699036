/*
 * Shows the presenter's results with Compose. The presenter calls the NotificationsView methods,
 * which only set state fields, and History recomposes from those fields. Selection for deletion
 * follows ViewEvents from the parent NotificationsController. onViewEvent sets isSelecting and the
 * selection, and setSelection reports the count and whether deleting is possible back to the host.
 * The filter dialog keeps its choices in remembered state and passes them to the presenter as
 * pending changes. Done commits them, and only Done stores the chosen period in filterDays.
 */
package app.notifications

import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AlertDialog
import androidx.compose.material.Checkbox
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.notifications.NotificationsContract.NotificationFilterPresenter
import app.notifications.NotificationsContract.NotificationsView
import app.notifications.events.DeleteConfirmed
import app.notifications.events.DeleteSelectedHidden
import app.notifications.events.DeleteSelectedShown
import app.notifications.events.EditStarted
import app.notifications.events.NotificationsScreen
import app.notifications.events.ScreenShown
import app.notifications.events.SelectAllChecked
import app.notifications.events.SelectAllUnchecked
import app.notifications.events.SelectForDeletionHidden
import app.notifications.events.SelectForDeletionShown
import app.notifications.events.SelectedCountChanged
import app.notifications.events.SelectionCleared
import app.notifications.events.ViewEvent
import app.notifications2.NotificationsController
import app.ui.BaseViewStateScreen
import app.ui.progress.AppProgressIndicator
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.domain.entities.ServerTime
import com.poweriotsolutions.powernav.R
import theme.AppTheme

/**
 * The history tab of the notifications hub: the notifications received on this device, with a
 * filter by name and period, and selection for deletion driven by the hub.
 */
class NotificationHistoryScreen : BaseViewStateScreen<NotificationsView, NotificationFilterPresenter, NotificationsState>(),
    NotificationsView, NotificationsScreen {

    /**
     * These are Compose state, so a presenter callback that changes one redraws History.
     */
    private var isLoading by mutableStateOf(false)
    private var emptyText by mutableStateOf<String?>(null)
    private var isSelecting by mutableStateOf(false)
    private var isFilterShown by mutableStateOf(false)
    /**
     * Plain field, not state: it is read only when FilterDialog first remembers its days.
     */
    private var filterDays = 0
    /**
     * Seconds by the device clock until showServerTime replaces it. It is the "now" that the
     * period intervals count back from.
     */
    private var serverTime = ServerTime(System.currentTimeMillis() / 1000)
    private val notifications = mutableStateListOf<NotificationMessage>()
    /**
     * contains and retainAll compare messages by equality, not by list position.
     */
    private val selected = mutableStateListOf<NotificationMessage>()

    /**
     * Null when the parent is not a NotificationsController. Events meant for the host are then
     * dropped.
     */
    private val host: NotificationsController?
        get() = parentController as? NotificationsController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        ComposeView(container.context).apply {
            setContent { AppTheme { History() } }
        }

    override fun createPresenter(): NotificationFilterPresenter = component.notificationHistoryPresenter()

    override fun createViewState() = NotificationsState()

    /** Shows only the notifications of this name (a tapped push names its notification). */
    fun setFilter(name: String) = presenter.applyName(name)

    override fun onViewEvent(viewEvent: ViewEvent) {
        when (viewEvent) {
            // Each time the tab is shown, the messages are read again.
            ScreenShown -> presenter.refresh()
            EditStarted -> isSelecting = true
            SelectionCleared -> {
                isSelecting = false
                setSelection(emptyList())
            }
            // "Select all" copies only the messages currently shown, that is, the filtered list.
            SelectAllChecked -> setSelection(notifications.toList())
            SelectAllUnchecked -> setSelection(emptyList())
            DeleteConfirmed -> presenter.deleteNotifications(selected.toList())
            else -> {}
        }
    }

    private fun setSelection(messages: List<NotificationMessage>) {
        selected.clear()
        selected.addAll(messages)
        // The count goes out first, then the delete button state. Selecting 2 of 5 sends a count
        // of 2 and then DeleteSelectedShown.
        host?.onViewEvent(SelectedCountChanged(selected.size))
        host?.onViewEvent(if (selected.isEmpty()) DeleteSelectedHidden else DeleteSelectedShown)
    }

    override fun showProgress() {
        isLoading = true
    }

    override fun hideProgress() {
        isLoading = false
    }

    override fun showEmptyState() {
        // Unlike showNoResults, this also hides selection for deletion in the host.
        emptyText = getString2(R.string.notifications_empty)
        host?.onViewEvent(SelectForDeletionHidden)
    }

    override fun showNoResults() {
        emptyText = getString2(R.string.notifications_empty)
    }

    override fun showError(message: String) {
        emptyText = message
    }

    override fun showServerTime(serverTime: ServerTime) {
        this.serverTime = serverTime
    }

    override fun showFilterDialog() {
        isFilterShown = true
    }

    override fun hideFilterDialog() {
        isFilterShown = false
    }

    override fun clearList() {
        notifications.clear()
        // Clearing emptyText lets the list show once notifications arrive.
        emptyText = null
    }

    override fun showNotifications(notifications: List<NotificationMessage>) {
        this.notifications.clear()
        appendNotifications(notifications)
        // The presenter calls this only with a non-empty list, so selection is offered only when
        // there is something to select.
        host?.onViewEvent(SelectForDeletionShown)
    }

    override fun appendNotifications(notifications: List<NotificationMessage>) {
        this.notifications.addAll(notifications)
        // Drops selected messages that are no longer listed, for example after a delete or a new
        // filter. The host's count is not re-sent here.
        selected.retainAll(this.notifications)
    }

    override fun showSelectionMode() {
        isSelecting = true
    }

    @Composable
    private fun History() {
        Column(modifier = Modifier.fillMaxSize()) {
            // Opens the dialog by setting state directly, without asking the presenter.
            TextButton(onClick = ::showFilterDialog, modifier = Modifier.align(Alignment.End)) {
                Text(stringResource(R.string.notifications_filter))
            }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // Loading takes precedence over the empty text, and the empty text over the list.
                when {
                    isLoading -> AppProgressIndicator()
                    emptyText != null -> Text(emptyText.orEmpty(), color = AppTheme.colors.textSecondary)
                    else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                        items(notifications) { NotificationRow(it) }
                    }
                }
            }
        }
        // Composed outside the Column, so the dialog appears above the content while isFilterShown
        // is true.
        if (isFilterShown) FilterDialog()
    }

    @Composable
    private fun NotificationRow(message: NotificationMessage) {
        val isSelected = message in selected
        Row(
            modifier = Modifier.fillMaxWidth().clickable {
                // In selection mode a tap toggles the message. selected minus or plus the message
                // builds a new list for setSelection. Outside that mode a tap marks it read.
                if (isSelecting) setSelection(if (isSelected) selected - message else selected + message)
                else presenter.onNotificationSelected(message)
            }.padding(16.dp, 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // onCheckedChange is null, so only the row's click toggles the message.
            if (isSelecting) Checkbox(checked = isSelected, onCheckedChange = null)
            Column(modifier = Modifier.weight(1f).padding(start = 8.dp)) {
                Text(message.name, color = AppTheme.colors.textPrimary)
                Text(message.text, color = AppTheme.colors.textSecondary)
            }
            // message.time is in seconds, and DateFormat expects milliseconds.
            Text(DateFormat.format("dd.MM HH:mm", message.time * 1000).toString(), color = AppTheme.colors.textSecondary)
        }
    }

    /** The names received so far (or all) and a period back from the server time (or any). */
    @Composable
    private fun FilterDialog() {
        val filter = presenter.getFilter()
        // Index -1 makes getOrNull return null, which becomes an empty string, the "all" option.
        var name by remember { mutableStateOf(filter.names.getOrNull(filter.checkedNameIndex).orEmpty()) }
        // remember keeps the choices across recompositions while the dialog is open. Reopening
        // starts again from the presenter's filter and filterDays.
        var days by remember { mutableStateOf(filterDays) }
        AlertDialog(
            onDismissRequest = presenter::cancelFilter,
            title = { Text(stringResource(R.string.notifications_filter)) },
            text = {
                Column {
                    (listOf("") + filter.names).forEach { option ->
                        Choice(option.ifEmpty { stringResource(R.string.notifications_filter_all) }, name == option) {
                            name = option
                            presenter.onNameChanged(option)
                        }
                    }
                    // Periods in days. 0 means no time limit and sends no intervals.
                    listOf(0 to R.string.notifications_filter_all, 1 to R.string.today, 7 to R.string.week, 30 to R.string.month)
                        .forEach { (period, label) ->
                            Choice(stringResource(label), days == period) {
                                days = period
                                val now = serverTime.time
                                // Computed when the option is tapped, counting back from server
                                // time. A week at now = 1,000,000 gives 395,200..1,000,000.
                                presenter.onIntervalsChanged(if (period == 0) emptyList() else listOf(now - period * DAY to now))
                            }
                        }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    filterDays = days
                    presenter.onFilterApplied(name)
                }) { Text(stringResource(R.string.done)) }
            },
            dismissButton = { TextButton(onClick = presenter::cancelFilter) { Text(stringResource(R.string.cancel)) } },
        )
    }

    @Composable
    private fun Choice(label: String, isChosen: Boolean, onChoose: () -> Unit) {
        Row(modifier = Modifier.fillMaxWidth().clickable(onClick = onChoose), verticalAlignment = Alignment.CenterVertically) {
            // The radio button and the whole row run the same action.
            RadioButton(selected = isChosen, onClick = onChoose)
            Text(label)
        }
    }

    private companion object {
        /**
         * 86,400 seconds, the same unit as serverTime and message.time.
         */
        const val DAY = 24 * 60 * 60L
    }
}
