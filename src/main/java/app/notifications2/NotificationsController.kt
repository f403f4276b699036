/*
 * Runs a notifications screen with two tabs, history and templates. The selected tab's screen is
 * the only root of a child router inside the view's container. Tab changes go to the presenter and
 * replace that root, and the presenter's stored tab is restored on each new view. Selection mode
 * swaps the toolbar, tab strip, select-all box and delete button, and forwards events to the top
 * child screen. Child screens report selection counts and button states back through onViewEvent.
 * New notification flows go onto the parent router, and their results return through eventListener
 * as snackbars.
 */
package app.notifications2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.binding.NotificationsBinding
import app.config.AppConfig
import app.notification.NotificationFlow
import app.notification.NotificationTemplatesFragment
import app.notifications.NotificationHistoryScreen
import app.notifications.events.BackPressed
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
import snackbar.showSnackbar
import app.ui.BaseScreen
import app.ui.ControllerEvent
import app.ui.EventListener
import app.util.getLink
import util.hide
import util.show
import util.disable
import util.enable
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.NotificationType
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import notification.flow.NotificationCreatedEvent
import notifications.type.show
import notifications.type.UpdateResult

class NotificationsController :
    BaseScreen<NotificationsView, NotificationsPresenter>(), NotificationsView, NotificationsScreen {

    /**
     * Built once per view and reused; nulled when the view is destroyed so the next view builds a
     * new one.
     */
    private var typeDialog: AlertDialog? = null
    /**
     * Replaced on each delete request; only dismissed with the view.
     */
    private var deleteDialog: AlertDialog? = null

    // Cleared while the stored tab is restored, so that no tab-switch analytics is sent.
    var tabSwitchEnabled = true
        private set
    /**
     * Read on each access, so it follows the current view's container and is null while there is
     * no view.
     */
    val backstack: Router?
        get() = if (view != null) {
            // Conductor hands back the child router bound to this container, making it on first
            // use, so child screens live inside this view.
            getChildRouter(binding.routerContainer)
        } else {
            null
        }

    /**
     * The controller on top of the child backstack if it takes screen events, otherwise null.
     */
    private val currentScreen: NotificationsScreen?
        get() {
            val transactions = backstack?.backstack
            // A null backstack gives null != false, and an empty one gives true != false, so both
            // return null instead of letting last() throw.
            return if (transactions?.isEmpty() != false) {
                null
            } else {
                backstack?.backstack?.last()?.controller as? NotificationsScreen
            }
        }
    private lateinit var binding: NotificationsBinding
    /**
     * Scoped to MainActivity, so its values outlive this controller's views. The first access
     * throws if there is no activity, and the cast fails if the activity is another type; later
     * accesses reuse the cached instance.
     */
    private val viewModel: SelectedTabViewModel by lazy {
        ViewModelProvider(
            (activity ?: throw IllegalStateException("Controller is not attached to activity")) as MainActivity
        ).get(SelectedTabViewModel::class.java)
    }
    override fun getEventListener(): EventListener = eventListener

    /**
     * Handles events raised by screens pushed from here: it opens an existing template's flow or
     * reports a creation result.
     */
    private val eventListener: EventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            when (controllerEvent) {
                is OnNavigateToNotificationFlowController -> {
                    pushNotificationFlow(false, controllerEvent.notificationTemplate)
                }
                is NotificationCreatedEvent.Result -> {
                    // Outcomes other than success and failure show no snackbar but still fall
                    // through to the refresh below.
                    when (controllerEvent.updateResult) {
                        UpdateResult.SUCCESS -> {
                            binding.root.showSnackbar(
                                getString(R.string.successfully_created), R.color.background_success
                            )
                        }
                        UpdateResult.FAILURE -> {
                            binding.root.showSnackbar(
                                getString(R.string.notifications_not_created),
                                R.color.background_critical
                            )
                        }
                        else -> {
                        }
                    }
                    // Sends ScreenShown again only when the templates screen is on top; history
                    // gets nothing.
                    currentScreen?.takeIf { it is NotificationTemplatesFragment }
                        ?.onViewEvent(ScreenShown)
                }
            }
        }
    }

    override fun onViewEvent(viewEvent: ViewEvent) {
        // Events that arrive while there is no view are dropped, since binding would point at the
        // last destroyed view.
        if (view == null) {
            return
        }

        when (viewEvent) {
            is SelectedCountChanged -> {
                // Keeps the last count so showDeleteConfirmation can pick a singular or plural
                // title.
                viewModel.selectedTab = viewEvent.count
                binding.selectedCount.setText(viewEvent.count.toString())

                // A count of 0 hides the badge; for example, 2 shows "2".
                if (viewEvent.count == 0) {
                    binding.selectedCount.hide()
                } else {
                    binding.selectedCount.show()
                }
            }

            is SelectForDeletionShown -> {
                binding.selectForDeletion.enable()
            }

            is SelectForDeletionHidden -> {
                binding.selectForDeletion.disable()
            }

            is DeleteSelectedShown -> {
                binding.deleteSelected.enable()
            }

            is DeleteSelectedHidden -> {
                binding.deleteSelected.disable()
            }

            is BackPressed -> {
                if (view != null) {
                    exitSelectionMode()
                }
            }
            else -> { }
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // The presenter is reset before its stored tab is read.
        presenter.onReset()
        // TabLayout calls onTabSelected synchronously inside select(), so this flag keeps
        // restoring a tab from being tracked as a user switch.
        tabSwitchEnabled = false
        when (val tab = presenter.getTab()) {
            // Tab 0 is already selected on a fresh layout, so selecting it would only fire
            // onTabReselected; the history root is set directly instead.
            NotificationTab.HISTORY -> openHistoryScreen()
            // The enum ordinal is used as the tab position, which matches the listener's rule that
            // position 0 means HISTORY.
            NotificationTab.TEMPLATES -> binding.tabLayout.getTabAt(tab.ordinal)?.select()
        }
        tabSwitchEnabled = true
    }

    override fun setBusy(isBusy: Boolean) {
        // Only the busy state acts, and only when the templates screen is on top; going idle does
        // nothing.
        if (isBusy) {
            currentScreen?.takeIf {
                it is NotificationTemplatesFragment
            }
                ?.onViewEvent(ScreenShown)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Not attached here; Conductor adds the returned root to the container itself.
        binding = NotificationsBinding.inflate(inflater, container, false)
        setupListeners()
        setupTabs()
        return binding.root
    }

    override fun createPresenter() = component.notificationsPresenter

    override fun onDestroyView(view: View) {
        // Dialogs are dismissed so they do not outlive the view.
        deleteDialog?.dismiss()
        typeDialog?.dismiss()
        typeDialog = null
        super.onDestroyView(view)
    }

    override fun setCreateTemplateVisible(isVisible: Boolean) {
        if (view == null) {
            return
        }

        // && binds tighter than ||. Any must-add flag shows the button whatever isVisible is;
        // otherwise it shows when visible and the configuration does not hide it.
        if (isVisible && !AppConfig.hideAddNewGeofenceButton() ||
            AppConfig.mustAddSpeedingNotifications() ||
            AppConfig.mustAddGisSpeedingNotifications() ||
            AppConfig.mustAddZoneDetectionNotifications() ||
            AppConfig.mustAddSosNotifications()
        ) {
            binding.createNotificationTemplate.show()
        } else {
            binding.createNotificationTemplate.hide()
        }
    }

    private fun showDeleteConfirmation() {
        val activity = activity ?: return

        // A last reported count of exactly 1 gives the singular question; 0, 3 or any other count
        // gives the plural.
        val title = if (viewModel.selectedTab == 1) {
            getString(R.string.question_delete_notification)
        } else {
            getString(R.string.question_delete_notifications)
        }
        deleteDialog = MaterialAlertDialogBuilder(
            activity
        )
            .setTitle(title)
            .setNegativeButton(
                getString(R.string.cancel)
            ) { _, _ ->
            }
            .setPositiveButton(
                getString(R.string.delete)
            ) { _, _ ->
                val type = when (presenter.getTab()) {
                    NotificationTab.HISTORY -> "notification"
                    NotificationTab.TEMPLATES -> "template"
                }
                // Analytics names the kind of item being deleted from the presenter's current tab.
                presenter.trackEvent(AnalyticsEvent("notifications_delete", "notification_delete_type", type))

                // The top screen receives DeleteConfirmed before exitSelectionMode sends it
                // SelectionCleared.
                currentScreen?.onViewEvent(DeleteConfirmed)
                if (view != null) {
                    exitSelectionMode()
                }
            }
            .show()
    }

    /**
     * Restores the normal toolbar and hidden selection controls, then tells the presenter and top
     * screen the selection is gone.
     */
    private fun exitSelectionMode() {
        binding.selectForDeletion.show()
        presenter.clearSelection()
        binding.tabLayout.show()
        binding.toolbar.navigationIcon = null
        binding.toolbar.title = getString(R.string.notifications)
        binding.selectedCount.setText("0")
        binding.selectedCount.hide()
        binding.deleteSelected.hide()
        binding.selectAll.hide()
        // The listener is removed before unchecking, so resetting the box sends no
        // SelectAllUnchecked to the child.
        binding.selectAll.setOnCheckedChangeListener(null)
        binding.selectAll.setChecked(false)
        currentScreen?.onViewEvent(SelectionCleared)
    }

    /**
     * Switches to selection mode: tabs and the create button are hidden, and a close icon lets the
     * user leave.
     */
    private fun enterSelectionMode() {
        binding.selectForDeletion.hide()
        binding.createNotificationTemplate.hide()
        binding.tabLayout.hide()
        binding.toolbar.navigationIcon = activity?.getDrawable(R.drawable.ic_close)
        binding.toolbar.title = getString(R.string.select_notifications)
        binding.deleteSelected.show()
        // Delete stays disabled until the child reports DeleteSelectedShown.
        binding.deleteSelected.disable()
        binding.selectAll.show()
        // This listener exists only during selection mode; exitSelectionMode clears it.
        binding.selectAll.setOnCheckedChangeListener { _, isChecked ->
            currentScreen?.onViewEvent(
                if (isChecked) {
                    SelectAllChecked
                } else {
                    SelectAllUnchecked
                }
            )
        }

        val type = when (presenter.getTab()) {
            NotificationTab.HISTORY -> "notification"
            NotificationTab.TEMPLATES -> "template"
        }
        presenter.trackEvent(AnalyticsEvent("notifications_list_edit", "notification_list_edit_type", type))

        currentScreen?.onViewEvent(EditStarted)
    }

    private fun setupListeners() {
        // The navigation icon only appears in selection mode, so tapping it leaves that mode.
        binding.toolbar.setNavigationOnClickListener {
            exitSelectionMode()
        }

        binding.selectForDeletion.setOnClickListener {
            enterSelectionMode()
        }

        binding.createNotificationTemplate.setOnClickListener {
            // shareApp runs only when both resources and activity exist; tracking and the type
            // dialog run either way.
            resources?.let { resources ->
                activity?.let { activity ->
                    presenter.shareApp(
                        resources.getString(R.string.app_name),
                        activity.packageName,
                        getLink()
                    )
                }
            }

            presenter.trackScreen("notifications_new")
            showNewNotificationDialog()
        }

        binding.deleteSelected.setOnClickListener {
            showDeleteConfirmation()
        }
    }

    private fun pushNotificationFlow(isNew: Boolean, template: NotificationFlow) {
        // Pushed on the parent's router rather than the child backstack, so the flow covers the
        // whole screen, tabs included. FadeChangeHandler(false) keeps this view in place under the
        // fade and true removes it on pop.
        parentController?.router?.pushController(
            RouterTransaction.with(NotificationCreatedEvent(isNew, template))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun openHistoryScreen() {
        // setRoot replaces the whole child backstack, so only one tab screen exists at a time.
        backstack?.setRoot(RouterTransaction.with(NotificationHistoryScreen()).tag("NotificationHistoryController"))
    }

    private fun openTemplatesScreen() {
        backstack?.setRoot(
            RouterTransaction.with(NotificationTemplatesFragment())
                .tag("NotificationTemplateController")
        )
    }

    private fun showNewNotificationDialog() {
        val activity = activity
        // The dialog is built once per view and reused on later clicks. Its callback keeps the
        // activity captured at that build.
        if (typeDialog == null && activity != null) {
            // The callback keeps the activity captured here for building templates.
            typeDialog =
                show(activity) { notificationType ->
                    when (notificationType) {
                        // Both speed types share one template; types with no branch close nothing
                        // and push nothing.
                        NotificationType.SPEED_GIS,
                        NotificationType.SPEED ->
                            pushNotificationFlow(true, NotificationFlow.createSpeedTemplate(activity))
                        NotificationType.SOS -> pushNotificationFlow(true, NotificationFlow.createSosTemplate(activity))
                        NotificationType.PARAMETER_IN_MESSAGE -> pushNotificationFlow(true, NotificationFlow.createParameterTemplate(activity))
                        NotificationType.GEOFENCES -> pushNotificationFlow(true, NotificationFlow.createGeofenceTemplate(activity))
                        else -> {}
                    }
                }
        }
        // Runs on every click, showing either the new dialog or the reused one.
        typeDialog?.show()
    }

    private fun setupTabs() {
        binding.tabLayout.addOnTabSelectedListener(TabSelectionListener())
    }

    /**
     * Raised by a child screen to open the flow for an existing template, which eventListener
     * pushes with isNew false.
     */
    data class OnNavigateToNotificationFlowController(val notificationTemplate: NotificationFlow) :
        ControllerEvent

    private inner class TabSelectionListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tabSwitchEnabled) {
                presenter.trackScreen("switch_notifications_view")
            }
            // Position 0 maps to HISTORY; any other position maps to TEMPLATES.
            selectTab(if (tab.position == 0) NotificationTab.HISTORY else NotificationTab.TEMPLATES)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }

        private fun selectTab(tab: NotificationTab) {
            // The presenter records the tab so onViewCreated can restore it on the next view.
            presenter.selectTab(tab)

            when (tab) {
                NotificationTab.HISTORY -> openHistoryScreen()
                NotificationTab.TEMPLATES -> openTemplatesScreen()
            }
        }
    }

    companion object
}
