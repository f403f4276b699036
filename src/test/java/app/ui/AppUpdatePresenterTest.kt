/*
 * Checks that a presenter built from the data graph's event bus, view subscriber and settings
 * interactors sends the logged-in user's settings to a list-screen view as one showRange pair per
 * delivery. The test logs in and attaches a recording view. It then starts the presenter and posts
 * a settings-update event. Deliveries land on the main looper, so the test waits for the recorded
 * list to grow before asserting. The graph is stopped after each test.
 */
package app.ui

import app.interactor.AppSettingsWriter
import app.interactor.GetUserSettings
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.ReviewPromptPolicy
import events.AccountBadgeEvent
import local.DataGraph
import local.awaitOnMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdatePresenterTest {
    private val graph = DataGraph()
    private val data = graph.data

    @After
    fun stop() = graph.stop()

    /**
     * Records only the showRange pairs, so the assertion sees the exact order of deliveries.
     */
    private class SettingsView : ListScreenView {
        val ranges = mutableListOf<Pair<Int, Int>>()
        override fun showLoading() {}
        override fun showContent() {}
        override fun hideContent() {}
        override fun showEmpty() {}
        override fun showRange(from: Int, to: Int) {
            ranges += from to to
        }
        override fun showCount(count: Int) {}
    }

    @Test
    fun settingsReachTheViewAndAnUnchangedDarkModeIsSentAsMinusOne() {
        graph.login()
        val presenter = AppUpdatePresenter(
            data.eventObservable, data.viewSubscriber, GetUserSettings(data.sessionRepository),
            ReviewPromptPolicy(data.settingsStore), AppSettingsWriter(data.settingsStore),
            PostAnalyticsEventInteractor(data.analyticsRepository)
        )
        val view = SettingsView()
        presenter.attachView(view)
        // Expected values come from the stored user settings, read through graph.io.
        val settings = graph.io { data.sessionRepository.getCurrentUser().settings }

        presenter.onStart()
        awaitOnMainLooper { view.ranges.size == 1 }
        data.eventObservable.post(AccountBadgeEvent.SETTINGS_UPDATE)
        awaitOnMainLooper { view.ranges.size == 2 }

        // The first pair carries the stored blockScreenMode and darkMode. After the update event,
        // the second pair keeps blockScreenMode but carries -1 in place of the unchanged dark
        // mode.
        assertEquals(listOf(settings.blockScreenMode to settings.darkMode, settings.blockScreenMode to -1), view.ranges)
    }
}
