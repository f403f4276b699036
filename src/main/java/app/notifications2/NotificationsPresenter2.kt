/*
 * Drives the notifications screen. On attach it subscribes once to resource-access updates and
 * asks GetAppFlag whether the create-template control may show, and it repeats that check on each
 * update. The subscription id blocks duplicate subscriptions and is cleared on detach, so the next
 * attach subscribes again. The selected tab is stored as an ordinal through the session
 * repository. Analytics, screen tracking and push checks run with no-op result callbacks.
 */
package app.notifications2

import mvp.ViewActionCallback
import app.config.AppConfig
import events.AccountBadgeEvent as AppEvent
import app.common.CheckPushesUseCase
import domain.usecase.CreateNotificationUseCase
import core.Resource2
import events.ViewSubscriber
import app.interactor.GetAppFlag
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SettingsChecker
import app.interactor.TrackScreenView
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import result.AssignmentResult

class NotificationsPresenter2(
    private val sessionRepository: SessionRepository,
    private val analyticsPostEvent: PostAnalyticsEventInteractor,
    private val eventSubscriber: ViewSubscriber,
    private val canCrudNotification: GetAppFlag,
    private val checkPushes: CheckPushesUseCase,
    private val isLocalVersionLowerThan2204: SettingsChecker,
    private val createNotification: CreateNotificationUseCase,
    private val analyticsTrackScreen: TrackScreenView
): ViewActionCallback<NotificationsView>(), NotificationsPresenter {

    /**
     * An empty value means not subscribed; subscribeToResourceAccess and detachView rely on that.
     */
    private var subscriptionId: String = ""

    override fun attachView(view: NotificationsView) {
        super.attachView(view)
        clearSelection()
    }

    override fun detachView() {
        super.detachView()
        eventSubscriber.unsubscribe(subscriptionId)
        subscriptionId = ""
    }

    override fun selectTab(notificationTab: NotificationTab) {
        // Stores the ordinal: HISTORY as 0 and TEMPLATES as 1.
        sessionRepository.setFontSize(notificationTab.ordinal)
    }

    override fun getTab(): NotificationTab {
        val versionCode = sessionRepository.getVersionCode()

        // Only a stored 1 yields TEMPLATES; 0 and any other value, such as 5 or -1, fall back to
        // HISTORY.
        return if (
            versionCode == NotificationTab.HISTORY.ordinal
            || versionCode != NotificationTab.TEMPLATES.ordinal
        ) {
            NotificationTab.HISTORY
        } else {
            NotificationTab.TEMPLATES
        }
    }

    override fun trackEvent(analyticsEvent: AnalyticsEvent) {
        analyticsPostEvent
            .withEvent(analyticsEvent)
            .subscribe(::ignoreTrackScreenEventResult)
    }

    override fun trackScreen(name: String) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent(name = name))
            .subscribe(::ignoreTrackEventResult)
    }

    private fun subscribeToResourceAccess() {
        // clearSelection runs on every attach and every update, so without this check each call
        // would add another subscription.
        if (subscriptionId.isEmpty()) {
            subscriptionId = eventSubscriber.subscribe(AppEvent.RESOURCE_ACCESS_UPDATE) {
                // The handler calls clearSelection, which re-enters subscribeToResourceAccess, but
                // the non-empty id stops a second subscription.
                reloadOnResourceUpdate()
            }
        }
    }

    private fun reloadOnResourceUpdate() {
        clearSelection()
    }

    override fun clearSelection() {
        subscribeToResourceAccess()
        canCrudNotification.execute(::onCanCrudResult)
    }

    private fun onCanCrudResult(result: Resource2<AssignmentResult, Boolean>) = result.handle(
        ::onCanCrudError,
        ::onCanCrudPermission
    )

    /**
     * Any error hides the control, whatever the error holds.
     */
    private fun onCanCrudError(result: AssignmentResult) = withView {
        hideProgress(it)
    }

    private fun onCanCrudPermission(enabled: Boolean) {
        withView {
            showProgressIfAllowed(it, enabled)
        }
    }

    private fun hideProgress(view: NotificationsView) {
        view.setCreateTemplateVisible(false)
    }

    private fun showProgressIfAllowed(view: NotificationsView, enabled: Boolean) {
        // The control shows only when the flag is true, AppConfig.isEnabled is true and
        // AppConfig.isRestricted is false; every other combination hides it.
        if (!enabled || !AppConfig.isEnabled || AppConfig.isRestricted) {
            hideProgress(view)
        } else {
            view.setCreateTemplateVisible(true)
        }
    }

    override fun onReset() {
        analyticsTrackScreen.setScreenName("path_notifications")
            .subscribe(::ignoreTrackPathResult)
    }

    override fun shareApp(
        currentAppName: String,
        currentAppId: String,
        currentDevice: String
    ) {
        checkPushes.execute(
            currentAppName = currentAppName,
            currentAppId = currentAppId,
            currentDevice = currentDevice,
        ).subscribe(::ignoreCheckPushesResult)
    }

    /**
     * No-op callbacks: subscribe needs a handler, but these results are not used.
     */
    private fun ignoreTrackEventResult(result: Resource2<*, *>) {}
    private fun ignoreTrackPathResult(result: Resource2<*, *>) {}
    private fun ignoreCheckPushesResult(result: Resource2<*, *>) {}
    private fun ignoreTrackScreenEventResult(result: Resource2<*, *>) {}
}
