/*
 * Drives a MonitoringPresenter against the server started by DataGraph. After login, the presenter
 * is built on a SyncUnitStates interactor over the graph's repositories, attached to a recording
 * view and shown. The test then waits on the main looper for the unit names and the card settings.
 * Posting UNIT_UPDATE on the graph's event observable must cause exactly one more load, and a post
 * after detachView must not reach the view.
 */
package io

import android.os.Looper
import app.interactor.SyncUnitStates
import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.MonitoringCardSettingsDomain
import events.AccountBadgeEvent
import local.DataGraph
import local.awaitOnMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MonitoringPresenterTest {
    private val graph = DataGraph()
    private val data = graph.data

    @After
    fun stop() = graph.stop()

    /**
     * Keeps each load as a list of unit names, so reloads can be counted and names compared; the
     * settings are kept only to tell that the first display is complete.
     */
    private class MapView : MonitoringView {
        val loads = mutableListOf<List<String>>()
        var settings: MonitoringCardSettingsDomain? = null
        override fun onUnitsLoaded(units: List<PlaybackUnit>) {
            loads += units.map { it.name }
        }
        override fun onSettingsChanged(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab) {
            this.settings = settings
        }
        override fun setStatusBarVisible(visible: Boolean) {}
        override fun onViewShown() {}
    }

    @Test
    fun monitoredUnitsFromTheServerReachTheMapAndAreReloadedOnUpdates() {
        graph.login()
        val sync = SyncUnitStates(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository)
        val presenter = MonitoringPresenter(sync, data.sessionRepository, data.viewSubscriber)
        val view = MapView()

        presenter.attachView(view)
        presenter.onShown()
        // Units and settings arrive separately on the main looper, so both are awaited before the
        // first load is read.
        awaitOnMainLooper { view.loads.isNotEmpty() && view.settings != null }
        // Sorted because the order of the loaded units is not part of what is checked.
        assertEquals(listOf("Truck 1", "Van 2"), view.loads.first().sorted())

        data.eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)
        awaitOnMainLooper { view.loads.size == 2 }

        presenter.detachView()
        data.eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)
        // Idling runs whatever the post queued, so a reload that still reached the view would show
        // up as a third load.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, view.loads.size)
    }
}
