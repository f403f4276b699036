/*
 * Drives the main shell's view, sending every view update through withView. onStart and applyTheme
 * run in a main-thread coroutine scope that reads repositories on the IO dispatcher, and destroy
 * cancels that scope. The rating flow forks three ways: "yes" clears the session and asks for a
 * review, "no" opens the feedback dialog, and "later", its dismissal and closing feedback all
 * stamp the rate-prompt timestamp. Analytics events are fire-and-forget, and their results are
 * ignored.
 */
package app.main

import androidx.appcompat.app.AppCompatDelegate
import app.interactor.CheckExpiration
import app.interactor.PostAnalyticsEventInteractor
import app.model.MenuItem
import app.rating.RatePromptChecker
import app.rating.RatePromptTimestamp
import app.rating.SessionReset
import app.rating.VisitCounter
import app.repository.MessageRepository
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.UserMessage
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import com.poweriotsolutions.powernav.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import messages.DeleteMessageCommand
import messages.FilterMessagesCommand
import mvp.ViewActionCallback

/**
 * The main shell's presenter: the menu from the session, the user's messages, the account expiry,
 * the rating prompt with its feedback, and the analytics of the shell's dialogs.
 */
class MainPresenterImpl(
    private val sessionRepository: SessionRepository,
    private val checkExpiration: CheckExpiration,
    private val ratePromptChecker: RatePromptChecker,
    private val ratePromptTimestamp: RatePromptTimestamp,
    private val sessionReset: SessionReset,
    private val visitCounter: VisitCounter,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
    private val messageRepository: MessageRepository
) : ViewActionCallback<MainView>(), MainPresenter {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Main lets the results
     * reach the view directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var started = false

    /**
     * The first start counts a visit, shows the menu and the user's unread messages, and asks for a
     * rating when it is time.
     */
    override fun onStart() {
        // The flag is never reset, so a second onStart does not count another visit or show the
        // messages again.
        if (started) return
        started = true
        visitCounter.recordLaunch()
        // A failure is ignored, and each message found is shown through its own showMessage call.
        FilterMessagesCommand(sessionRepository, messageRepository).withFlag(false).execute { result ->
            @Suppress("UNCHECKED_CAST")
            result.fold({ }, { messages -> (messages as List<UserMessage>).forEach { message -> withView { it.showMessage(message) } } })
        }
        scope.launch {
            val items = withContext(Dispatchers.IO) { sessionRepository.getMenuItems() }
            // Items are ordered by position before mapping, e.g. positions 3, 1, 2 show as 1, 2,
            // 3.
            withView { it.showDates(items.sortedBy { item -> item.position }.map(::toMenuItem)) }
            // Runs in the same coroutine after the menu, so the rating prompt can only follow a
            // shown menu.
            if (withContext(Dispatchers.IO) { ratePromptChecker.shouldShowRatePrompt() }) withView { it.showRating() }
        }
    }

    /**
     * The shell is back in view: the open tab is activated again (it reloads and takes taps).
     * Then the account's expiry: the bar while it is near, and the dialog when it is news.
     */
    override fun onResume() {
        withView {
            it.setBusy(true)
            it.setEnabled(true)
        }
        // A failed check changes nothing. The bar follows expiration.show, and the dialog needs
        // both show and isNew.
        checkExpiration.setEnabled(true).execute { result ->
            result.fold({ }, { expiration ->
                withView { it.showExpiration(expiration.show, 0L) }
                if (expiration.show && expiration.isNew) withView { it.showAccountExpiration(expiration.daysLeft) }
            })
        }
    }

    override fun onHide() {
        withView { it.onCollapseRequested() }
    }

    override fun onReportsClosed() {
        withView { it.restorePanel() }
    }

    override fun selectTab(id: Long) {
        withView { it.showSelectedTab(id.toInt()) }
    }

    override fun removeItem(id: Long) {
        // The id is tracked before the delete is launched, and the delete runs with no result
        // handling.
        trackEvent("cms_message", "removed", id.toString())
        DeleteMessageCommand(sessionRepository, messageRepository).withId(id.toInt()).launch()
    }

    override fun onError(message: String) {
        trackEvent("local_expiration", "message", message)
    }

    override fun openUrl(feedback: String) {
        // The feedback text itself becomes the event value, and the session is then cleared just
        // as on a "yes" rating.
        trackEvent("feedback", "text", feedback)
        sessionReset.clearSession()
    }

    override fun onFeedbackClosed() {
        ratePromptTimestamp.markRatePromptShown()
    }

    override fun onRateYesClicked() {
        trackEvent("rating", "answer", "yes")
        sessionReset.clearSession()
        withView { it.requestReview() }
    }

    override fun onRateLaterSelected() {
        trackEvent("rating", "answer", "later")
        ratePromptTimestamp.markRatePromptShown()
    }

    /**
     * No timestamp is stamped here; that happens when the feedback dialog is closed.
     */
    override fun onRateNoClicked() {
        trackEvent("rating", "answer", "no")
        withView { it.showFeedback() }
    }

    override fun onRateLaterDismissed() {
        ratePromptTimestamp.markRatePromptShown()
    }

    /**
     * These three methods differ only in the event name. The value joins the package and client
     * info with "; ", e.g. "a.b; x".
     */
    override fun sendMessage(appName: String, packageName: String, clientInfo: String) =
        trackEvent("notifications_prompt", appName, "$packageName; $clientInfo")

    override fun sendReport(appName: String, packageName: String, clientInfo: String) =
        trackEvent("remote_apps_remove", appName, "$packageName; $clientInfo")

    override fun sendNotification(appName: String, packageName: String, clientInfo: String) =
        trackEvent("remote_apps_keep", appName, "$packageName; $clientInfo")

    /**
     * Applies the user's dark mode setting (0 follows the system, 1 light, 2 dark).
     */
    override fun applyTheme(mode: String) {
        scope.launch {
            // The stored setting decides the mode: 1 is light, 2 is dark, and any other value
            // follows the system. The call to AppCompatDelegate runs back on the main thread.
            val darkMode = withContext(Dispatchers.IO) { sessionRepository.getCurrentUser().settings.darkMode }
            AppCompatDelegate.setDefaultNightMode(
                when (darkMode) {
                    1 -> AppCompatDelegate.MODE_NIGHT_NO
                    2 -> AppCompatDelegate.MODE_NIGHT_YES
                    else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                }
            )
        }
    }

    override fun destroy() {
        // The scope is cancelled after the base teardown, which stops any pending menu or theme
        // work.
        super.destroy()
        scope.cancel()
    }

    private fun trackEvent(name: String, key: String, value: String) {
        // The empty callback drops the outcome of the post.
        analyticsPostEvent.withEvent(AnalyticsEvent(name, key, value)).execute { }
    }

    private fun toMenuItem(item: NavigationMenuItem): MenuItem {
        // An id missing from MENU falls back to the monitoring title with the map icon. For
        // example, id 12 gets ic_map, while id 0 gets ic_units.
        val (title, icon) = MENU[item.id] ?: (R.string.menu_monitoring to R.drawable.ic_map)
        // An item is hidden if either flag is false, e.g. visible but unavailable is hidden.
        return MenuItem(item.id, title, icon, isHidden = !item.isVisible || !item.isAvailable)
    }

    private companion object {
        /** Title and icon of each menu entry by its id. */
        val MENU = mapOf(
            0 to (R.string.menu_monitoring to R.drawable.ic_units),
            1 to (R.string.menu_map to R.drawable.ic_map),
            2 to (R.string.menu_reports to R.drawable.ic_total),
            3 to (R.string.notifications to R.drawable.ic_notification_type_common),
            4 to (R.string.menu_geofences to R.drawable.ic_reg_geofence_outlined),
            5 to (R.string.menu_dashboard to R.drawable.ic_total),
            6 to (R.string.menu_statistics to R.drawable.ic_total),
            7 to (R.string.menu_profile to R.drawable.ic_car_default),
            8 to (R.string.menu_video to R.drawable.ic_videocam),
            9 to (R.string.tracks to R.drawable.ic_trip)
        )
    }
}
