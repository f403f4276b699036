/*
 * Tests NotificationsPresenter2 built on a logged-in NotificationGraph, with its own
 * EventObservable and a StreamsRepository fake. The fake answers isRecording with canEdit and
 * every other call with false. Each presenter() call builds a new instance, so the tab test shows
 * the selected tab outliving the presenter. The view fake records every setCreateTemplateVisible
 * argument, which lets the second test read the sequence across an access change.
 */
package notifications

import app.common.CheckPushesUseCase
import app.interactor.GetAppFlag
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SettingsChecker
import app.interactor.TrackScreenView
import app.notifications2.NotificationTab
import app.notifications2.NotificationsPresenter2
import app.notifications2.NotificationsView
import app.repository.StreamsRepository
import domain.usecase.CreateNotificationUseCase
import events.AccountBadgeEvent
import events.EventObservable
import events.ViewSubscriber
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The notifications hub's presenter: the last tab comes back, the create button follows the
 * account's right to edit notifications (checked again on access changes), and a create tap
 * registers the app for notifications.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsHubTest {

    private val notifications = NotificationGraph()
    private val server = notifications.server
    private val session = notifications.session
    private val events = EventObservable()
    private var canEdit = false
    private val createVisible = mutableListOf<Boolean>()
    private val view = fake<NotificationsView> { name, args -> if (name == "setCreateTemplateVisible") createVisible.add(args[0] as Boolean) else null }

    @After
    fun stop() = notifications.stop()

    private fun presenter(): NotificationsPresenter2 {
        val analytics = notifications.data.analyticsRepository
        // The lambda yields a Boolean for every method name: canEdit for isRecording, false for
        // all others.
        val streams = fake<StreamsRepository> { name, _ -> name == "isRecording" && canEdit }
        return NotificationsPresenter2(
            session, PostAnalyticsEventInteractor(analytics), ViewSubscriber(events), GetAppFlag(streams),
            CheckPushesUseCase(session, notifications.repository), SettingsChecker(streams),
            CreateNotificationUseCase(session, notifications.repository), TrackScreenView(analytics)
        )
    }

    @Test
    fun theLastTabIsRestored() {
        // HISTORY is the tab when none has been selected.
        assertEquals(NotificationTab.HISTORY, presenter().getTab())
        // Selected on a separate instance from the one that is read next.
        presenter().selectTab(NotificationTab.TEMPLATES)

        assertEquals(NotificationTab.TEMPLATES, presenter().getTab())
    }

    @Test
    fun createButtonFollowsTheRightToEditAndAppIsRegistered() {
        val presenter = presenter()
        presenter.attachView(view)
        // The first answer comes while canEdit is still false.
        awaitMain { createVisible.isNotEmpty() }
        canEdit = true
        // The access update makes the presenter check again, now with canEdit true, which adds the
        // second entry.
        events.post(AccountBadgeEvent.RESOURCE_ACCESS_UPDATE)
        awaitMain { createVisible.size == 2 }
        assertEquals(listOf(false, true), createVisible)

        presenter.shareApp("PowerNav", "com.poweriotsolutions.powernav", "device-1")
        // awaitMain does not fail on timeout, so the following assertion catches a missing call.
        awaitMain { "user/update_mobile_app" in server.calls }
        // The server must now hold a mobile app for user 1 with the application id passed to
        // shareApp.
        assertEquals(true, server.state.mobileApps.any { it.userId == 1L && it.appId == "com.poweriotsolutions.powernav" })
    }
}
