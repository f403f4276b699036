/*
 * Exercises MapSettingsViewModel over a data graph backed by a local test server. openScreen
 * builds the view model from a LocalComponent's repositories and waits on the main looper until
 * its settings are loaded. By default it opens a second LocalComponent on the same application, so
 * a reopened screen shows what was stored rather than what the first view model holds in memory.
 * Every component opened this way is recorded, so that its database can be closed before the graph
 * stops.
 */
package app.mapsettings

import app.interactor.GetItemsInteractor
import app.interactor.GetUserSettings
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.UpdateMapLayer
import app.map.MapLayers
import hn.awaitMain
import local.DataGraph
import local.LocalComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.ServerState

@RunWith(RobolectricTestRunner::class)
class MapSettingsTest {

    private val graph = DataGraph()
    private val reopened = mutableListOf<LocalComponent>()

    @After
    fun stop() {
        // The extra components are closed before graph.stop(), so that no database opened by
        // openScreen outlives the test.
        reopened.forEach { it.database.close() }
        graph.stop()
    }

    /** The screen's view model over a data graph on the same stored preferences, its settings loaded. */
    private fun openScreen(
        data: LocalComponent = LocalComponent(RuntimeEnvironment.getApplication(), graph.server.url, null).also { reopened.add(it) }
    ): MapSettingsViewModel {
        val viewModel = MapSettingsViewModel(
            RuntimeEnvironment.getApplication(),
            GetUserSettings(data.sessionRepository),
            UpdateMapLayer(data.streamsRepository, data.analyticsRepository),
            PostAnalyticsEventInteractor(data.analyticsRepository),
            GetItemsInteractor(data.unitRepository),
            data.sessionRepository
        )
        viewModel.loadData()
        awaitMain { viewModel.getSettings().value != null }
        return viewModel
    }

    private fun storedSettings() = graph.io { graph.data.sessionRepository.getCurrentUser().settings }

    @Test
    fun chosenMapTypeIsKeptWhenTheScreenOpensAgain() {
        graph.login()
        // Passing graph.data writes through the logged-in graph. The later openScreen() call reads
        // through a separate component.
        openScreen(graph.data).setMapTypeOverride(MapLayers.GOOGLE_SATELLITE.code, true)
        // Waits until the override reaches the stored user settings, so the reopened screen cannot
        // read an earlier value.
        awaitMain { storedSettings().mapType == MapLayers.GOOGLE_SATELLITE.code }

        assertEquals(MapLayers.GOOGLE_SATELLITE.code, openScreen().getSettings().value!!.mapType)
    }

    @Test
    fun moreThanAHundredUnitsAreBeyondTheLimit() {
        (1..98).forEach { graph.server.state.units.add(ServerState.Unit(id = 1000L + it, name = "Unit $it", resourceId = 100)) }
        graph.login()

        val screen = openScreen(graph.data)

        // Units load asynchronously after loadData, so the flag is polled on the main looper
        // before it is asserted.
        awaitMain { !screen.getUnitsCountWithinLimit().value }
        assertFalse(screen.getUnitsCountWithinLimit().value)
    }
}
