/*
 * Builds a track for unit 201 through TrackSetupViewModel and plays it with TrackPlayerViewModel,
 * both wired by hand on one logged-in DataGraph and one TrackDataRepository. The setup view model
 * reports outcomes as effects, which a coroutine on the main dispatcher collects into results. A
 * test sends UI actions, then runs the main looper with await until the state or the results
 * change. The tests cover a build that plays on the timeline, an empty interval, an effect sent
 * while nothing collects, and the point cache read for an hour that lies between two cached ones.
 */
package app.track

import android.os.Looper
import java.time.Duration
import app.feedback.GetFeedbackInfoUseCase
import app.interactor.GetAccessibleUnits
import app.interactor.GetReportById
import app.interactor.GetSession
import app.interactor.GetUnitWithState
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SettingsChecker
import app.track.model.TrackEventType
import app.track.model.TrackUnit
import app.track.player.TimelineScale
import app.track.player.TrackPlayerAction
import app.track.player.TrackPlayerViewModel
import app.track2.TrackRepository
import app.tracks.CheckPointUseCase
import app.tracks.GetEventsOnTracksUseCase
import app.tracks.GetTrackUseCase
import app.tracks.GetTracksInfoUseCase
import app.tracks.LoadTrackPointIndexUseCase
import app.tracks.LoadTracks
import app.tracks.TrackDataRepository
import com.google.gson.JsonObject
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import local.DataGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.ServerState

@RunWith(RobolectricTestRunner::class)
class TrackBuildTest {
    private val graph = DataGraph()
    private val data = graph.data
    private val app = RuntimeEnvironment.getApplication()
    /**
     * One repository is shared by the setup, the player and the direct getTrackPoints calls, so
     * points that one of them loads are in the cache the others read.
     */
    private val tracks = TrackDataRepository(data.httpClient, data.urlHelper, data.sessionSettings, TrackRepository(data.trackDao))
    private val analytics = PostAnalyticsEventInteractor(data.analyticsRepository)
    private val unitWithState = GetUnitWithState(data.unitRepository, data.reportRepository, data.sessionRepository)
    private val setup = TrackSetupViewModel(
        app, GetSession(data.sessionRepository), SettingsChecker(data.streamsRepository), analytics, data.sessionRepository,
        GetAccessibleUnits(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository),
        LoadTracks(tracks, data.reportRepository), GetTracksInfoUseCase(tracks), unitWithState, data.eventObservable, GetFeedbackInfoUseCase(data.sessionRepository)
    )
    private val results = mutableListOf<TrackBuildResult>()
    /**
     * Kept so a test can cancel the collection and then start a new one with collectEffects.
     */
    private val collector: Job

    init {
        graph.login()
        // Login comes first, and collection starts before any test sends an action, so every
        // effect has a collector unless a test cancels it.
        collector = collectEffects()
    }

    /** The setup screen's collection of its effects (stopped while the screen is away). */
    private fun collectEffects() = CoroutineScope(Dispatchers.Main).launch { setup.effects.collect { results += it } }

    @After
    fun stop() = graph.stop()

    /** Runs the main looper until the condition holds (at most 5 s). */
    private fun await(condition: () -> Boolean) {
        // Five seconds of wall-clock time; each pass sleeps 20 ms, so at most about 250 passes
        // run.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            // check throws IllegalStateException, which fails the test with this message.
            check(System.currentTimeMillis() < end) { "condition not met" }
            // Advances the main looper's clock by 100 ms and runs what falls due, including the
            // collector and the view model work posted there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The real sleep gives background threads time to finish their requests.
            Thread.sleep(20)
        }
    }

    /** The setup screen opened for Truck 1 with the interval from..to (s), then "Show track". */
    private fun build(from: Long, to: Long): TrackBuildResult {
        startBuild(from, to)
        await { results.isNotEmpty() }
        // single() also fails if more than one effect arrived, so each build must send exactly one
        // result.
        return results.single()
    }

    private fun startBuild(from: Long, to: Long) {
        setup.onUiEvent(TrackSetupAction.SetUnit(TrackUnit(201, "Truck 1", 0, "0-40:00FF00;40-:FF0000")))
        setup.onUiEvent(TrackSetupAction.ScreenOpened)
        // The interval is changed only after the opening load has finished and the server time is
        // known.
        await { setup.uiState.value.serverTime != null && !setup.uiState.value.loading }
        // Interval bounds are given in seconds and passed on in milliseconds: 1699985000 becomes
        // 1699985000000.
        setup.onUiEvent(TrackSetupAction.ChangeFrom(from * 1000))
        setup.onUiEvent(TrackSetupAction.ChangeTo(to * 1000))
        setup.onUiEvent(TrackSetupAction.ShowTrackBuilding)
    }

    @Test
    fun builtTrackIsPlayedOnTheTimeline() {
        // Adds a message at 1699996000 with an evt property; it is the event that the timeline
        // later offers for selection.
        graph.server.state.messages += ServerState.Message(201, 1699996000, 52.515, 13.395, 0, JsonObject().apply { addProperty("evt", 3) })
        // The cast fails the test if the build gave NoData or any other result.
        val built = build(1699985000, 1700001000) as TrackBuildResult.BuildSuccess
        val parameters = built.trackPlayerParameters
        // The server zone is an hour later in summer (now) than in November: the interval moves.
        assertEquals(listOf(1699988600_000L, 1700004600_000L), listOf(parameters.rangeStart, parameters.rangeEnd))

        val player = TrackPlayerViewModel(
            app, analytics, GetEventsOnTracksUseCase(tracks), GetTracksInfoUseCase(tracks), unitWithState, CheckPointUseCase(tracks),
            GetTrackUseCase(tracks), LoadTrackPointIndexUseCase(tracks), GetReportById(data.reportRepository), data.sessionRepository
        )
        // The player gets the very parameters object from the build; its trackPoints list grows in
        // place as hours load, as the checks below show.
        player.handleUiEvent(TrackPlayerAction.Init(parameters, built.trackCardConfiguration))
        await { player.uiState.value.timelineHours.isNotEmpty() }
        // The first hour of points comes with the player; the events of the track too.
        assertEquals(listOf(1699990000L), parameters.trackPoints.map { it.time })
        assertEquals(listOf(TrackEventType.FUEL_FILLING), parameters.unitEvents.map { TrackEventType.of(it.type) })

        // Play, then the timeline reports how far it scrolled: the cursor follows, and the points
        // of the hour it reached are loaded and drawn in their speed colours.
        player.handleUiEvent(TrackPlayerAction.StartTrackPlayback)
        assertTrue(player.uiState.value.isPlaying && player.uiState.value.stepDurationMs > 0)
        player.handleUiEvent(TrackPlayerAction.CalculateTrackPlaybackTime(1, 40))
        // The cursor is expected to sit ten minutes into timeline hour 1.
        assertEquals(player.uiState.value.timelineHours[1].startMs + 10 * 60_000, player.uiState.value.currentTime)
        // Waits both for the two added points and for the end of the rebuild, so the segments
        // checked next are the redrawn ones.
        await { parameters.trackPoints.size == 3 && !player.uiState.value.isRebuilding }
        // The three points come back in time order, the last being the message added above.
        assertEquals(listOf(1699990000L, 1699995000L, 1699996000L), parameters.trackPoints.map { it.time })
        assertTrue(player.uiState.value.timelineHours[1].movingSegments.any { it.label == "FF0000" })

        // Zoom in doubles the scale and the timeline's width; playback stops.
        val width = player.uiState.value.timelineWidthPx
        player.handleUiEvent(TrackPlayerAction.PlusZoom)
        val zoomed = player.uiState.value
        assertEquals(TimelineScale.X2 to 2 * width, zoomed.timelineScale to zoomed.timelineWidthPx)
        assertTrue(!zoomed.isPlaying)

        // The event's block picked on the timeline hands its events on; the one chosen is shown.
        val hourIndex = zoomed.timelineHours.indexOfFirst { it.eventBlocks.isNotEmpty() }
        player.handleUiEvent(TrackPlayerAction.MoveToTrackEvent(hourIndex, 0))
        val event = player.uiState.value.highlightedPoints!!.single()
        player.setSelectedEvent(event)
        // The selected event starts at the added message, checked by its time and latitude.
        assertEquals(1699996000L to 52.515, player.uiState.value.selectedUnitEvent!!.from!!.let { it.time to it.latitude })
        player.showUnitEvents()
        assertEquals(listOf(event), player.uiState.value.trackEvents.map { it.event })

        // The track card opens next time as it was left.
        player.handleUiEvent(TrackPlayerAction.SaveTrackCardState(TrackCardConfigurationDomain.State.EXPANDED))
        // The card state is read back from the session repository, where the player saved it.
        assertEquals(TrackCardConfigurationDomain.State.EXPANDED, data.sessionRepository.getTrackCardConfig().state)
    }

    @Test
    fun emptyIntervalGivesNoDataAndTheSetupIsRemembered() {
        // An hour-long interval (3600 s) for which the build gives NoData.
        assertEquals(TrackBuildResult.NoData, build(1710000000, 1710003600))

        // Unticking "all markers" clears them and builds nothing.
        setup.onUiEvent(TrackSetupAction.ClearSelection)
        await { true }
        assertEquals(false to emptySet<TrackEventType>(), setup.uiState.value.let { it.areAllTrackEventMarkersSelected to it.selectedTrackEventMarkers })
        // ClearSelection sends no new effect, so the single NoData is still the only result.
        assertEquals(1, results.size)

        // A new view model on the same repositories, so the unit and interval it shows can only
        // come from what the first one stored.
        val reopened = TrackSetupViewModel(
            app, GetSession(data.sessionRepository), SettingsChecker(data.streamsRepository), analytics, data.sessionRepository,
            GetAccessibleUnits(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository),
            LoadTracks(tracks, data.reportRepository), GetTracksInfoUseCase(tracks), unitWithState, data.eventObservable, GetFeedbackInfoUseCase(data.sessionRepository)
        )
        reopened.onUiEvent(TrackSetupAction.ScreenOpened)
        await { reopened.uiState.value.fromInMs != null }
        // Both bounds come back in milliseconds, as the first view model sent them.
        assertEquals(listOf("Truck 1", 1710000000_000L, 1710003600_000L), reopened.uiState.value.let { listOf(it.unit?.name, it.fromInMs, it.toInMs) })
    }

    @Test
    fun aTrackBuiltWhileTheScreenIsAwayArrivesWhenItCollectsAgain() {
        // The screen rotates while the track is built: nobody collects the effects meanwhile.
        collector.cancel()
        // Starts the build while nothing collects; the success first shows up in uiState.
        startBuild(1699985000, 1700001000)
        await { setup.uiState.value.trackPlayerParameters != null }
        // Collecting again must deliver the effect sent while no collector ran; idle() runs that
        // delivery on the main looper.
        collectEffects()
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one result, and it is a BuildSuccess: the effect was held, not dropped and not
        // sent twice.
        assertEquals(listOf(true), results.map { it is TrackBuildResult.BuildSuccess })
    }

    @Test
    fun anEarlierHourIsNotTakenFromALaterCachedOne() {
        // The build loads the track so that its points can be requested by hour index.
        build(1699985000, 1700001000)
        // The track's three points lie in three hours; the first and the last are cached.
        graph.io { tracks.getTrackPoints(null, 0, "", false); tracks.getTrackPoints(null, 2, "", false) }
        // Hour 1 must give its own point, 1699995000, and not one from the cached hour 2.
        assertEquals(listOf(1699995000L), graph.io { tracks.getTrackPoints(null, 1, "", false) }.map { it.time })
    }
}
