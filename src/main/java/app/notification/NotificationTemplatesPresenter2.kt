/*
 * Drives a notification-templates screen: on attach it loads geofences and their groups, works out
 * whether templates may be edited, and subscribes to session-restore events, while the template
 * list itself loads only through loadTemplates. Each use case reports back in a callback that
 * folds failure and success, and results reach the view through withView. Three subscription
 * handles make sure each event-bus subscription is made only once and is released in onDetach. Two
 * of the handles use an empty string to mean "not subscribed", and the session-restore handle uses
 * null.
 */
package app.notification

import app.interactor.GetAppFlag
import app.interactor.PostAnalyticsEventInteractor
import app.res.styleable.ErrorLog
import app.ui.AppNavigator
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import app.config.AppConfig
import events.AccountBadgeEvent
import events.ViewSubscriber
import geofences.PlaybackView
import geofences.ViewPortHandler
import mapper.NotificationMapper
import notifications.DeleteNotificationTemplatesUseCase
import notifications.EnableNotificationUseCase
import notifications.GetNotificationTemplatesUseCase
import mvp.ViewActionCallback

class NotificationTemplatesPresenter2(
        private val appNavigator: AppNavigator,
        private val analyticsPostEvent: PostAnalyticsEventInteractor,
        private val eventSubscriber: ViewSubscriber,
        private val getNotificationsTemplates: GetNotificationTemplatesUseCase,
        private val enableNotification: EnableNotificationUseCase,
        private val getGeoFences: ViewPortHandler,
        private val canCrudNotification: GetAppFlag,
        private val deleteNotificationTemplates: DeleteNotificationTemplatesUseCase,
        private val getGeoFencesGroups: PlaybackView
) : ViewActionCallback<NotificationTemplatesView>(), NotificationTemplatesPresenter {

    /**
     * Handle from eventSubscriber, set only after the first successful template load, so that
     * template-change events can reload the list.
     */
    private var templatesChangedSubscription: String = ""
    /**
     * Null means there is no session-restored subscription, unlike the other two handles, which
     * use an empty string.
     */
    private var sessionRestoredSubscription: String? = null
    /**
     * Set on the first checkNotificationAccess call and kept until onDetach.
     */
    private var resourceAccessSubscription: String = ""

    /**
     * Starts geofence loading, the access check (which also subscribes to access updates) and the
     * session-restore subscription, but does not load templates.
     */
    override fun attachView(view: NotificationTemplatesView) {
        super.attachView(view)

        loadGeoFences()
        checkNotificationAccess()
        subscribeSessionRestored()
    }

    override fun onDetach() {
        super.onDetach()

        // The subscribe helpers act only while a handle is empty, so resetting it lets a later
        // attach subscribe again.
        eventSubscriber.unsubscribe(templatesChangedSubscription)
        templatesChangedSubscription = ""

        eventSubscriber.unsubscribe(resourceAccessSubscription)
        resourceAccessSubscription = ""

        unsubscribeSessionRestored()
    }

    /**
     * On failure it only logs and the view gets no update. On success the returned triple is
     * handed to showNotificationState.
     */
    override fun setTemplateEnabled(template: NotificationFlow, enabled: Boolean) {
        trackScreen("notifications_switch")
        enableNotification.withParams(NotificationMapper.toDomain(template), enabled).execute {
            it.fold({
                ErrorLog.log("Could not enable notification")
            }, { triple ->
                withView { view ->
                    showNotificationState(triple, view)
                }
            })
        }
    }

    /**
     * Failure is silently ignored. The first success also subscribes to template-change events.
     * Reloads caused by that event do not subscribe again, because the handle is no longer empty.
     */
    override fun loadTemplates() {
        getNotificationsTemplates.execute {
            it.fold({}, { templates ->
                withView { view ->
                    view.showTemplates(NotificationMapper.toUiList(templates))
                    subscribeTemplatesChanged()
                }
            })
        }
    }

    override fun trackScreen(name: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent(name)).execute {}
    }

    /**
     * The success branch is empty, so this method neither reloads nor updates the view itself.
     */
    override fun deleteTemplates(templates: List<NotificationFlow>) {
        deleteNotificationTemplates.withParams(NotificationMapper.toDomainList(templates)).execute {
            it.fold({
                ErrorLog.log("Could not delete notification templates")
            }, {
            })
        }
    }

    /**
     * A failed fetch falls back to an empty list, so the group lookup and the view update still
     * run.
     */
    private fun loadGeoFences() {
        getGeoFences.execute {
            it.fold({
                showGeoFences(emptyList())
            }, { geoFences ->
                showGeoFences(geoFences)
            })
        }
    }

    /**
     * It subscribes before querying, so each RESOURCE_ACCESS_UPDATE runs this method again, and
     * the empty-handle guard stops those reruns from adding subscriptions. If the flag lookup
     * fails, the screen is made read-only.
     */
    private fun checkNotificationAccess() {
        subscribeResourceAccess()
        canCrudNotification.execute {
            it.fold({
                withView { view -> hideNotificationAccess(view) }
            }, { hasAccess ->
                withView { view -> updateNotificationAccess(hasAccess, view) }
            })
        }
    }

    private fun subscribeTemplatesChanged() {
        if (templatesChangedSubscription.isEmpty()) {
            templatesChangedSubscription = eventSubscriber.subscribe(AccountBadgeEvent.NOTIFICATION_TEMPLATES_CHANGED) {
                loadTemplates()
            }
        }
    }

    private fun subscribeSessionRestored() {
        if (sessionRestoredSubscription == null) {
            sessionRestoredSubscription =
                    eventSubscriber.subscribe(AccountBadgeEvent.SESSION_RESTORED) { loadTemplates() }
        }
    }

    private fun subscribeResourceAccess() {
        if (resourceAccessSubscription.isEmpty()) {
            resourceAccessSubscription = eventSubscriber.subscribe(AccountBadgeEvent.RESOURCE_ACCESS_UPDATE) { checkNotificationAccess() }
        }
    }

    private fun unsubscribeSessionRestored() {
        sessionRestoredSubscription?.let {
            eventSubscriber.unsubscribe(it)
            sessionRestoredSubscription = null
        }
    }

    /**
     * The group request is chained after the geofence result. If it fails, the fences are still
     * shown, with an empty group list.
     */
    private fun showGeoFences(geoFences: List<GeoFenceDomainEntity>) {
        getGeoFencesGroups.execute {
            it.fold({
                withView { view -> view.showGeoFences(geoFences, emptyList()) }
            }, { geoFenceGroups ->
                withView { view -> view.showGeoFences(geoFences, geoFenceGroups) }
            })
        }
    }

    /**
     * Only the first two elements of the triple are read: the second goes to updateTemplateEnabled
     * ahead of the Boolean first, and the third is unused.
     */
    private fun showNotificationState(triple: Triple<Boolean, Long, Long>, view: NotificationTemplatesView) = with(view) {
        updateTemplateEnabled(triple.second, triple.first)
    }

    /**
     * Both checks must pass. For example, if hasEditAccess is true but
     * AppConfig.isEditingAllowed() is false, the view is set to not editable.
     */
    private fun updateNotificationAccess(hasEditAccess: Boolean, view: NotificationTemplatesView) = with(view) {
        setEditable(hasEditAccess && AppConfig.isEditingAllowed())
    }

    private fun hideNotificationAccess(view: NotificationTemplatesView) = with(view) {
        setEditable(false)
    }
}
