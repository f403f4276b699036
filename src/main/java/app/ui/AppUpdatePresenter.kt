/*
 * Presenter for an app-update prompt that also keeps a list screen in step with the user's
 * settings. Settings are loaded on onStart and again on each SETTINGS_UPDATE event, which
 * attachView subscribes to once and destroy unsubscribes from. Each load caches blockScreenMode
 * and darkMode, and these cached values decide what onBack and onResume do to the view. The
 * remaining callbacks handle the update prompt: one shows a version number only if it passes two
 * checks, one stores a value to skip and posts a "Skip" analytics event, and one shows loading and
 * posts an "Update" event.
 */
package app.ui

import bk.Resource2
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.Settings
import events.AccountBadgeEvent
import events.EventObservable
import events.ViewSubscriber
import app.interactor.AppSettingsWriter
import app.interactor.GetUserSettings
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.ReviewPromptPolicy
import mvp.ViewActionCallback
import result.AssignmentResult

class AppUpdatePresenter(
    private val eventObservable: EventObservable,
    private val subscriber: ViewSubscriber,
    private val loadSettings: GetUserSettings,
    private val shouldShowAppUpdateDialog: ReviewPromptPolicy,
    private val saveVersionCodeToSkip: AppSettingsWriter,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
) :
    ViewActionCallback<ListScreenView>(),
    ListPresenter {

    companion object

    /**
     * An empty id means no subscription exists yet, so repeated attachView calls register the
     * settings listener only once; destroy passes this id to unsubscribe.
     */
    private var settingsUpdateSubscriptionId: String = ""

    /**
     * Starts at 0, so onBack and onResume act on the view even before the first settings load
     * arrives.
     */
    private var blockScreenMode: Int = 0
    /**
     * Last dark mode sent to the view; -1 before any load, so the first loaded value is forwarded
     * unless it is itself -1.
     */
    private var darkMode: Int = -1

    override fun attachView(view: ListScreenView) {
        super.attachView(view)
        if (settingsUpdateSubscriptionId.isEmpty()) {
            settingsUpdateSubscriptionId =
                subscriber.subscribe(AccountBadgeEvent.SETTINGS_UPDATE) {
                    requestSettings()
                }
        }
    }

    private fun requestSettings() {
        loadSettings.subscribe { handleLoadResult(it) }
    }

    private fun handleLoadResult(it: Resource2<AssignmentResult, Settings>) {
        // A failed load is dropped, leaving both cached values and the view unchanged; only a
        // successful Settings reaches applySettings.
        it.handle(
            { ignoreLoadError(it) },
            { applySettings(it) }
        )
    }

    private fun ignoreLoadError(it: AssignmentResult) {
    }

    private fun applySettings(settings: Settings) {
        blockScreenMode = settings.blockScreenMode
        // -1 tells showRange that dark mode is unchanged. For example, with 1 cached, settings of
        // 1 give showRange(mode, -1), while settings of 2 give showRange(mode, 2) and cache 2.
        var newDarkMode: Int = -1
        if (darkMode != settings.darkMode) {
            newDarkMode = settings.darkMode
            darkMode = newDarkMode
        }
        withView { renderSettings(newDarkMode, it) }
    }

    private fun renderSettings(
        newDarkMode: Int,
        it: ListScreenView
    ) {
        it.showRange(blockScreenMode, newDarkMode)
    }

    override fun onStart() {
        requestSettings()
    }

    override fun onBack() {
        // Any non-zero blockScreenMode leaves the view untouched here and in onResume.
        if (blockScreenMode == 0) {
            withView { hideProgress(it) }
        }
    }

    private fun hideProgress(it: ListScreenView) {
        it.showEmpty()
    }

    override fun onResume() {
        if (blockScreenMode == 0) {
            withView { resetState(it) }
        }
    }

    private fun resetState(it: ListScreenView) {
        it.hideContent()
    }

    override fun destroy() {
        super.destroy()
        subscriber.unsubscribe(settingsUpdateSubscriptionId)
    }

    override fun onRefresh() {
        // Posts an event on the shared bus and changes no state in this presenter.
        eventObservable.post(AccountBadgeEvent.CONNECTIVITY_RESTORED)
    }


    override fun onItemSelected(itemData: Int) {
        // Both checks must pass. The remote value is read as a Long and cut to Int, so itemData
        // 120 with a remote value of 120 shows nothing whatever the policy says.
        if (itemData != Firebase.remoteConfig
                .getLong("android_version_code_to_ignore_update_notification").toInt() &&
            shouldShowAppUpdateDialog.isBelowThreshold(itemData)
        ) {
            withView { renderVersionCode(itemData, it) }
        }
    }

    private fun renderVersionCode(
        itemData: Int,
        it: ListScreenView
    ) {
        it.showCount(itemData)
    }

    override fun onTabSelected(id: Int) {
        // The id is persisted first, then the "Skip" event is posted; the empty subscribe block
        // discards the result.
        saveVersionCodeToSkip.saveMode(id)
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "New_version",
                "New_version",
                "Skip"
            )
        ).subscribe {
        }
    }

    override fun onDone() {
        withView { showBanner(it) }
    }

    private fun showBanner(it: ListScreenView) {
        // The loading state is shown before the "Update" analytics event is posted, and that
        // event's result is ignored.
        it.showLoading()
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "New_version",
                "New_version",
                "Update"
            )
        ).subscribe {
        }
    }
}
