/*
 * Hosts the main shell: a navigation menu panel whose content area is driven by a Conductor child
 * router, plus the dialogs and panel states the presenter asks for through MainView. Selecting a
 * tab runs handleNavigationItem, which saves the leaving tab's router state into savedStates under
 * its tab id, then either restores the entering tab's saved state or sets a fresh root controller.
 * savedStates goes through onSaveInstanceState and onRestoreInstanceState under one key, so tab
 * stacks outlive recreation. A notification name read from the launching intent in
 * onContextAvailable is held until onAttach, then used to open the notifications tab. While the
 * feedback dialog is open, a global layout listener keeps a companion-level keyboard-visibility
 * flag current.
 */
package app.main

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.binding.ContentBinding
import app.binding.RootBinding
import app.config.AppConfig
import app.model.MenuItem as DateItem
import app.dialogs.Dialogs
import io.MonitoringController
import app.notifications.NotificationHistoryScreen as NotificationHistoryController
import app.notifications2.NotificationsController
import popups.createFeedbackDialog
import app.profile.ProfileController
import app.reports.ReportFragment
import app.settings.SettingsController
import app.statistics.StatisticsController
import app.track.TrackController
import app.ui.BaseMvpView
import app.ui.BaseViewStateScreen
import app.ui.ControllerEvent
import app.ui.EventListener
import app.ui.ViewCallbacks
import util.animateVisibility
import app.utils.clientInfo
import app.welmerix.WelmeRixFragment
import androidx.core.app.ActivityCompat
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.root.NavigationMenuPanel
import com.poweriotsolutions.powernav.R
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

class RootController : BaseViewStateScreen<MainView, MainPresenter, TabStateStore>(), MainView, BaseMvpView {
    override fun getEventListener(): EventListener {
        return eventListener3
    }

    /**
     * Created in onCreateView over the panel's contentView container; every tab's controllers live
     * on this one router.
     */
    private lateinit var childRouter: Router
    private var drawerLayout: DrawerLayout? = null
    private lateinit var binding: RootBinding
    private lateinit var bindingContent: ContentBinding

    private var ratingDialog: AlertDialog? = null
    private var feedbackDialog: AlertDialog? = null
    /**
     * Set in onContextAvailable from the launching intent and cleared in onAttach once handed to
     * showPendingNotification.
     */
    private var pendingNotification: String? = null
    /**
     * False until the first tab root is set; showPendingNotification resets it so the next
     * selection skips the save-and-restore path and builds a fresh root.
     */
    private var childAttached = false
    /**
     * One router state Bundle per tab id, written by saveChildState and read by getSavedState; a
     * later save for the same tab overwrites the earlier one.
     */
    private var savedStates = SparseArray<Bundle>()

    /**
     * -1 means no tab has been chosen yet, which handleNavigationItem and showDates both test for.
     */
    private var currentTab = -1

    init {
        // The shell keeps its view, and so its menu, while a screen is pushed over it.
        retainViewMode = RetainViewMode.RETAIN_DETACH
    }
    /**
     * Recomputes keyboard visibility on every layout pass while registered; showFeedback adds it
     * and either feedback callback removes it.
     */
    private var keyboardListener = ViewTreeObserver.OnGlobalLayoutListener {
        updateKeyboardVisibility()
    }

    private fun removeKeyboardListener() {
        drawerLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListener)
    }

    /**
     * Snapshots the whole child backstack into a new Bundle, so a later restore brings back pushed
     * screens as well as the root.
     */
    private fun saveChildState(currentTab: Int) {
        val state = Bundle()
        childRouter.saveInstanceState(state)
        savedStates.put(currentTab, state)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        router.rebindIfNeeded()
    }

    private fun addKeyboardListener() {
        // drawerLayout is looked up from the activity and reused while it stays attached.
        if (drawerLayout == null || drawerLayout?.isAttachedToWindow != true) {
            // A fresh lookup is needed after the activity's view hierarchy is rebuilt, since an
            // old reference would point at a detached view whose observer no longer fires.
            drawerLayout = activity!!.findViewById(R.id.layout)
        }
        drawerLayout?.viewTreeObserver?.addOnGlobalLayoutListener(keyboardListener)
    }

    private fun collapseBottomPanel() {
        if (this.view == null) return
        // Sets STATE_SHOWN at once with no animation; reached through onCollapseRequested.
        bindingContent.navigationMenuPanel.setPanelState(NavigationMenuPanel.STATE_SHOWN)
    }


    override fun showError(dateOfExpiration: String) {
        // Expects at least three space-separated parts; fewer make strings[2] throw. For input "a
        // b c" the format string gets "a", "b" and "c" as its three arguments.
        val strings = dateOfExpiration.split(" ")
        val format = String.format(
            resources!!.getString(R.string.local_expiried_soon_1day_2month_3year),
            strings[0], strings[1], strings[2]
        )
        presenter.onError(format)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = RootBinding.inflate(inflater, container, false)
        bindingContent = binding.contentRoot
        // Pads the panel's bottom by the IME inset, so its content sits above an open keyboard;
        // the inset is zero when no keyboard shows, and the insets are returned unconsumed for
        // other listeners.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val keypadInset = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            bindingContent.navigationMenuPanel?.setPadding(bindingContent.navigationMenuPanel.paddingLeft, bindingContent.navigationMenuPanel.paddingTop, bindingContent.navigationMenuPanel.paddingRight, keypadInset)
            insets
        }

        childRouter = getChildRouter(bindingContent.navigationMenuPanel.findViewById(R.id.contentView))
        // The Boolean returned by handleNavigationItem is passed back to the panel as the
        // listener's result.
        bindingContent.navigationMenuPanel.setOnNavigationItemSelectedListener { tabIndex, result: Any? ->
            handleNavigationItem(tabIndex, result)
        }
        bindingContent.navigationMenuPanel.setOnAnyItemClicked {
            presenter.onHide()
        }
        // A non-empty savedStates here means state was restored before the view was built, so the
        // child router is rebound to the new container.
        if (savedStates.size() != 0)
            childRouter.rebindIfNeeded()
        return binding.root
    }

    override fun showSelectedTab(tab: Int) {

    }

    /**
     * Returns true when the selection was handled and false for positions with no screen. Position
     * 7 opens DateItem's URL externally when one is set, leaving currentTab unchanged; otherwise
     * it falls through to the profile screen.
     */
    private fun handleNavigationItem(position: Int, result: Any?): Boolean {
        when (position) {
            7 -> {
                if (DateItem.hasUrl()) {
                    openUrl(DateItem.url())
                    return true
                }
            }
        }
        // Every tab change starts with the keyboard hidden and pan mode; only the profile tab
        // below switches to resize mode.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (currentTab != -1 && childAttached) {
            // Tabs 6 and 3 are never saved, so returning to them always builds a fresh root.
            if (currentTab != 6 && currentTab != 3) {
                saveChildState(currentTab)
                // Waits 100 ms before the tab switch goes on; the wait stays on this thread, since a
                // switch to the main dispatcher from here would wait on the blocked main thread.
                runBlocking {
                    delay(100)
                }
            }
            when (position) {
                // Only tabs 0, 1, 2 and 4 can restore a saved stack; the child router is emptied
                // first so the restored backstack does not stack on the old one.
                0, 1, 2, 4 -> {
                    if (position == 2) {
                        presenter.onReportsClosed()
                    }
                    rebindChildRouter()
                    val savedState = getSavedState(position)

                    if (savedState != null) {
                        // The restore is posted to the view, and currentTab changes only when it
                        // runs; true is returned at once. The result goes to the restored stack's
                        // first (root) controller when it implements ResultListener.
                        view?.post({
                            childRouter.restoreInstanceState(savedState)
                            val router = childRouter.backstack.first().controller
                            if (router is ResultListener) {
                                router.onResultReceived(result)
                            }
                            childRouter.rebindIfNeeded()
                            currentTab = position
                            activateTab()
                        })
                        return true
                    }
                }
            }
        }
        // Reached on the first selection, after showPendingNotification reset, or when the
        // entering tab has no saved state; the chosen root replaces whatever the child router
        // held.
        childAttached = true
        currentTab = position
        when (position) {
            0 -> {
                childRouter.setRoot(RouterTransaction.with(MonitoringController()))
            }
            2 -> {
                presenter.onReportsClosed()
                childRouter.setRoot(RouterTransaction.with(ReportFragment(result)))
            }
            3 -> {
                // The tag lets showPendingNotification find this controller later with
                // getControllerWithTag.
                childRouter.setRoot(RouterTransaction.with(NotificationsController()).tag("NotificationController"))
            }
            4 -> {
                childRouter.setRoot(RouterTransaction.with(SettingsController()).pushChangeHandler(HorizontalChangeHandler()))
            }
            6 -> {
                childRouter.setRoot(RouterTransaction.with(StatisticsController()))
            }
            7 -> {
                childRouter.setRoot(RouterTransaction.with(ProfileController()))
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
            8 -> {
                childRouter.setRoot(RouterTransaction.with(WelmeRixFragment()))
            }
            9 -> {
                childRouter.setRoot(RouterTransaction.with(TrackController(result)))
            }
            else -> {
                return false
            }
        }
        activateTab()
        return true
    }

    /** The tab root that opens is activated (it loads what it shows) and enabled. */
    private fun activateTab() {
        setBusy(true)
        setEnabled(true)
    }

    // Empties the child backstack, root controller included
    private fun rebindChildRouter() {
        // Popping the last view is allowed only for this call, so popCurrentController can remove
        // the root; it is switched off again so later pops keep at least one controller.
        childRouter.setPopsLastView(true)
        childRouter.popToRoot()
        if (childRouter.backstack.isNotEmpty()) childRouter.popCurrentController()
        childRouter.setPopsLastView(false)
    }

    private fun getSavedState(newTab: Int): Bundle? {
        return savedStates.get(newTab)
    }

    override fun showFeedback() {
        // Guards against stacking a second feedback dialog on one still showing.
        if (feedbackDialog?.isShowing == true) {
            return
        }
        activity?.run {
            addKeyboardListener()
            val hltMessage = getString(R.string.tell_us_a_bit_about)
            feedbackDialog = createFeedbackDialog(
                this,
                hltMessage,
                view as ViewGroup,
                {
                    presenter.openUrl(it)
                    removeKeyboardListener()
                },
                {
                    presenter.onFeedbackClosed()
                    removeKeyboardListener()
                }).apply {
                // AlertDialog buttons exist only after show(), so the positive button is disabled
                // after that call and starts disabled.
                show()
                getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = false
            }
        }
    }

    override fun showMessageWithActions(message: UserMessage) {
        val activity = activity
        val msg = message.body
        val mid = message.messageId
        // Needs an activity, a body and a messageId; head may be null. The first action removes
        // the message, the second passes its id to presenter.selectTab.
        if (activity != null && msg != null && mid != null) {
            Dialogs.showActionDialog(activity, msg, message.head, {
                presenter.removeItem(mid)
            }, {
                presenter.selectTab(mid)
            })
        }
    }

    private fun openUrl(v: String) {
        var v = v
        val intent = Intent(Intent.ACTION_VIEW)
        if (!(v.startsWith("http://") || v.startsWith("https://"))) v = "http://$v"
        intent.data = Uri.parse(v)
        startActivity(intent)
    }

     fun showPendingNotification(notificationName: String?) {
        if (AppConfig.Defaults.isNotificationsEnabled()) {
            // Posted so the panel and child router are in place before the check runs.
            view?.post {
                // Off tab 3, the panel is asked to select tab 3 and the name is not applied. On
                // tab 3 with a non-empty name, the filter goes to the notification history screen,
                // but only when it is on top of the notifications controller's nested backstack.
                if (currentTab != 3) {
                    childAttached = false
                    bindingContent.navigationMenuPanel.syncSelection(3)
                } else if (!notificationName.isNullOrEmpty()) {
                    val notificationController =
                        childRouter.getControllerWithTag("NotificationController") as NotificationsController
                    notificationController.backstack?.run {
                        if (backstack.isNotEmpty()) {
                            if (backstack.last().controller is NotificationHistoryController) {
                                (backstack.last().controller as NotificationHistoryController).setFilter(notificationName)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only tabs 2 and 9 are forwarded, since their root controllers take the result in their
     * constructors; other values and a missing view are ignored.
     */
    fun openTab(tab: Int, result: Any?) {
        if (view == null) return
        when (tab) {
            2 -> bindingContent.navigationMenuPanel.selectItem(2, result)
            9 -> bindingContent.navigationMenuPanel.selectItem(9, result)
        }
    }

    override fun requestReview() {
        val manager: ReviewManager = ReviewManagerFactory.create(activity!!)
        val request = manager.requestReviewFlow()
        // A failed review-info request falls back to the store listing through openAppStore.
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We got the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(activity!!, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // nothing to do once the review flow ends
                }
            } else {
                // fall back to the store page
                openAppStore()
            }
        }
    }

    private fun openAppStore() {
        val appPackageName = activity!!.packageName // getPackageName() from Context or Activity object
        // Tries the market scheme first and, when no app can handle it, opens the store's web page
        // for the same package name.
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    override fun showNotificationsPrompt() {
        val activity = activity
        if (activity != null) {
            val notificationMessage = activity.getString(R.string.notifications_dialog_phrase)
            Dialogs.showConfirmDialog(
                activity, notificationMessage, {
                    getActivity()?.let {
                        // Runs on confirm: POST_NOTIFICATIONS is requested only when not yet
                        // granted, and sendMessage runs right after without waiting, since
                        // requestPermissions answers asynchronously.
                        if (ContextCompat.checkSelfPermission(
                                it,
                                Manifest.permission.POST_NOTIFICATIONS
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                it,
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                112
                            )
                        }
                    }
                    presenter.sendMessage(
                        resources!!.getString(R.string.app_name), getActivity()!!.packageName,
                        clientInfo()
                    )
                })
        }
    }

    override fun showRemoveRemoteApps() {
        activity?.run {
            val message = getString(R.string.remove_remote_apps_body)
            // A click sends a report and a dismiss sends a notification; both carry the app name,
            // package name and clientInfo().
            Dialogs.showRemoveDialog(this, message,
                onClick = {
                    presenter.sendReport(
                        this@RootController.resources!!.getString(R.string.app_name),
                        activity!!.packageName, clientInfo()
                    )
                },
                onDismiss = {
                    presenter.sendNotification(
                        this@RootController.resources!!.getString(R.string.app_name),
                        activity!!.packageName, clientInfo()
                    )
                })
        }
    }

    override fun clearNotifications() {
        if (this.view == null) return
        (activity?.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.cancelAll()
        bindingContent.navigationMenuPanel.animatePanelState(NavigationMenuPanel.STATE_COLLAPSED)
    }

    override fun restorePanel() {
        if (this.view == null) return
        // restorePanel animates to STATE_SHOWN, restoreReportsPanel to STATE_HIDDEN; both do
        // nothing without a view.
        bindingContent.navigationMenuPanel.animatePanelState(NavigationMenuPanel.STATE_SHOWN)
    }

    override fun restoreReportsPanel() {
        if (this.view == null) return
        bindingContent.navigationMenuPanel.animatePanelState(NavigationMenuPanel.STATE_HIDDEN)
    }

    override fun setBusy(busy: Boolean) {
        // Only the top child is told, and only when it implements ViewCallbacks.
        if (childRouter.backstack.isNotEmpty() && childRouter.backstack.last().controller is ViewCallbacks) {
            (childRouter.backstack.last().controller as ViewCallbacks).setBusy(busy)
        }
    }

    override fun setLoading(loading: Boolean) {
        // Shows the bottomView container while loading and removes it from layout (GONE)
        // otherwise; no view means no change.
        val bottomContainer = view?.findViewById<ConstraintLayout>(R.id.bottomView)
        when (loading) {
            true -> bottomContainer?.visibility = View.VISIBLE
            false -> bottomContainer?.visibility = View.GONE
        }
    }

    override fun showDates(dates: List<DateItem>) {
        if (dates.isEmpty()) return
        if (view == null) return
        // Hidden items are dropped before picking a tab; with every item hidden there is none to pick.
        val dates = dates.filter { !it.isHidden }.toMutableList()
        if (dates.isEmpty()) return
        // The current tab is kept if a visible item has its id, otherwise the first visible item
        // is chosen. Example: visible ids 0, 2, 4 with currentTab 6 gives currentTab 0, which is
        // then set on and selected in the panel.
        if (currentTab != -1) {
            if (!dates.map { it.id }.contains(currentTab))
                currentTab = dates[0].id
        } else currentTab = dates[0].id
        bindingContent.navigationMenuPanel.setItems(dates, currentTab)
        bindingContent.navigationMenuPanel.syncSelection(currentTab)
    }

    override fun showAccountExpiration(expirationDays: Int) {
        val activity = activity
        val resources = resources
        if (activity == null || resources == null) return
        // Zero days gives the plain expiry text; any other count, such as 3, is formatted through
        // the daysLeft plural and put into the in-n-days string.
        val message = if (expirationDays == 0) resources.getString(
            R.string.settings_account_expires
        )
        else resources.getString(
            R.string.settings_account_expires_in_n_days,
            resources.getQuantityString(R.plurals.daysLeft, expirationDays, expirationDays)
        )
        Dialogs.showMessageDialog(
            activity, message, activity.getString(R.string.app_name)
        ) { presenter.onRateLaterDismissed() }
    }


    override fun showRating() {
        // Stops a second rating dialog while one is showing; the three callbacks map to yes, later
        // and no in that order.
        if (ratingDialog?.isShowing == true) return
        val activity = activity
        if (activity != null) {
            val hintMessage = activity.getString(R.string.whether_you_like_the_app)
            val buttonMessage = activity.getString(R.string.how_are_we_doing)
            ratingDialog = Dialogs.showRatingDialog(
                activity,
                hintMessage,
                buttonMessage,
                { presenter.onRateYesClicked() },
                { presenter.onRateLaterSelected() },
                { presenter.onRateNoClicked() }).apply { show() }
        }
    }


    override fun showMessage(message: UserMessage) {
        val activity = activity
        val msg = message.body
        val mid = message.messageId
        // Same null rules as showMessageWithActions; dismissing the dialog removes the message by
        // id.
        if (activity != null && msg != null && mid != null) {
            Dialogs.showMessageDialog(
                activity, msg, message.head
            ) { presenter.removeItem(mid) }
        }
    }

    override fun setPanelHidden() {
        if (this.view == null) return
        // setPanelHidden and setPanelCollapsed change state at once, while the restore methods
        // above animate.
        bindingContent.navigationMenuPanel.setPanelState(NavigationMenuPanel.STATE_HIDDEN)
    }

    override fun setPanelCollapsed() {
        if (this.view == null) return
        bindingContent.navigationMenuPanel.setPanelState(NavigationMenuPanel.STATE_COLLAPSED)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // onResume is called on the presenter before onStart each time this controller attaches.
        presenter.onResume()
        presenter.onStart()
        // A pending name is used once and then cleared, so a later reattach does not reopen the
        // notifications tab.
        if (pendingNotification != null && pendingNotification?.isNotEmpty() == true) {
            showPendingNotification(pendingNotification)
            pendingNotification = null
        }
        (activity as? MainActivity)?.run {
            releasable?.release()
        }

        // The theme is applied only on Android 12 (API level S) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            presenter.applyTheme(getString(R.string.theme_mode_const))
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The current tab's stack is saved first, so the outgoing array holds the latest state for
        // every visited tab.
        saveChildState(currentTab)
        outState.putSparseParcelableArray("STATE", savedStates)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val savedStates: SparseArray<Bundle>? =
            savedInstanceState.getSparseParcelableArray("STATE")
        // A missing "STATE" entry leaves an empty array, so no tab has saved state to restore.
        this.savedStates = savedStates ?: SparseArray<Bundle>()
    }

    override fun onRefresh() {
    }

    override fun showExpiration(visible: Boolean, endTrialTime: Long) {
        // Animates the same bottomView container that setLoading toggles, by the visible flag.
        val bindingContent = view?.findViewById<ConstraintLayout>(R.id.bottomView)
        bindingContent?.let { visible.animateVisibility(it) }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // Runs before onAttach, which consumes the stored name.
        if (activity!!.intent.hasExtra("notification_name")) {
            pendingNotification = activity!!.intent.extras?.getString("notification_name")
        }
    }

    override fun setEnabled(enabled: Boolean) {
        // Same forwarding rule as setBusy: only the top child, and only when it is a ViewCallbacks.
        if (childRouter.backstack.isNotEmpty() && childRouter.backstack.last().controller is ViewCallbacks) {
            (childRouter.backstack.last().controller as ViewCallbacks).setEnabled(enabled)
        }
    }

    /**
     * Handed out by getEventListener; its onEvent ignores every event.
     */
    private val eventListener3: EventListener = EmptyEventListener()

    override fun onCollapseRequested() {
        collapseBottomPanel()
    }


    override fun createPresenter(): MainPresenter = component.mainPresenter()

    override fun createViewState(): TabStateStore = TabStateStore()

    /**
     * Lets a restored tab's root controller receive the result passed with a navigation selection.
     */
    interface ResultListener {
        fun onResultReceived(result: Any?)
    }


    /**
     * keyboardVisible lives in the companion, so every instance and any caller of
     * setKeyboardVisible share one flag.
     */
    companion object {
        fun isKeyboardVisible(): Boolean = keyboardVisible
        fun setKeyboardVisible(iske: Boolean) {
            keyboardVisible = iske
        }

        private var keyboardVisible = false
    }

    // The keyboard counts as shown when it covers more than a quarter of the root view
    private fun updateKeyboardVisibility() {
        val r = Rect()
        if (drawerLayout != null) {
            drawerLayout!!.getWindowVisibleDisplayFrame(r)
            // Example: root height 2000 px and visible frame 1200 px give a difference of 800,
            // above 500, so the keyboard counts as shown; with no drawerLayout the flag is left as
            // it was.
            val heightDiff = drawerLayout!!.rootView.height - r.height()
            keyboardVisible = heightDiff > drawerLayout!!.rootView.height * 0.25
        }
    }

    private class EmptyEventListener : EventListener {
        override fun onEvent(event: ControllerEvent) {

        }
    }
}
