/*
 * Exercises a unit's video features against the data graph's server. The tests cover camera stream
 * settings kept in the streams repository, the files tab with its day list and tag filter, and the
 * playback timeline loader. All tests share one two-camera unit and a VideoToken built from the
 * graph's session remote and settings. Use cases deliver on the main looper, so assertions follow
 * awaitMain. Each test logs in first, and the graph is stopped after it.
 */
package app.video

import android.os.Looper
import api.VideoApi
import app.events.CalendarDate
import app.interactor.GetSession
import app.model.PlaybackUnit
import app.model.VideoFilesModel
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesPresenter
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesRouter
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesView
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamPresenter
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LivestreamView
import core.Resource
import events.AccountBadgeEvent
import local.DataGraph
import models.SingleLoginUiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pelveto.PelveToPresenterImpl
import pelveto.PelveToView
import usecases.LoadPlayback
import usecases.LoadVideoFiles

@RunWith(RobolectricTestRunner::class)
class UnitVideoTest {
    private val graph = DataGraph()
    private val data = graph.data
    /**
     * Shares the graph's HTTP client, so video calls reach the graph's server.
     */
    private val api = VideoApi(data.httpClient)
    private val token = VideoToken(data.sessionRemote, data.sessionSettings)
    /**
     * Unit 201 with live and download commands and cameras 1 "Front" and 2 "Cabin", both visible.
     * Calls and expected ids refer to it by 201.
     */
    private val truck = PlaybackUnit(
        201, "Truck 1", videoCommands = listOf("_video_live", "_video_download"),
        video = PlaybackUnit.Video(listOf(PlaybackUnit.Camera(1, "Front", true), PlaybackUnit.Camera(2, "Cabin", true)))
    )

    @After
    fun stop() = graph.stop()

    /** Runs the main looper (where use cases deliver) until the condition holds, at most 5 s. */
    private fun awaitMain(condition: () -> Boolean) {
        // Uses wall-clock time because results come from other threads. check fails the test once
        // 5000 ms pass, and the 20 ms sleep gives background work time between idles.
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun cameraSettingsSavedAreApplied() {
        graph.login()
        // Keeps the last settings shown and counts only setBusy(true) calls.
        val screen = object : PelveToView {
            var shown: UnitStreamsSettings? = null
            var activations = 0
            override fun showLiveStream(unitId: Long, unitStreamsSettings: UnitStreamsSettings) { shown = unitStreamsSettings }
            override fun reloadUnit() {}
            override fun setBusy(busy: Boolean) { if (busy) activations++ }
        }
        val presenter = PelveToPresenterImpl(data.streamsRepository).apply { attachView(screen) }

        presenter.openVideoSettings(truck)
        assertEquals(listOf(true, true), screen.shown!!.camerasList.map { it.isVisible })

        // Hides the main map and camera index 1 ("Cabin"), then saves that choice for unit 201.
        val chosen = screen.shown!!.copy(isMainMapVisible = false).apply { camerasList[1].isVisible = false }
        presenter.updateStreamSettings(201, chosen)
        presenter.openVideoCamera(truck)
        // Opening the camera shows the saved choice, not the defaults. setBusy(true) came once
        // across all three presenter calls.
        assertEquals(false to listOf(true, false), screen.shown!!.isMainMapVisible to screen.shown!!.camerasList.map { it.isVisible })
        assertEquals(1, screen.activations)

        // The live page lists the stand-in's streams and shows the cameras left visible.
        val livePage = object : LivestreamView {
            var settings: UnitStreamsSettings? = null
            override fun showData(entityListItem: PlaybackUnit?) {}
            override fun showSettings(streamsSettings: UnitStreamsSettings) { settings = streamsSettings }
        }
        // Reads from the same streams repository, so the Cabin camera hidden above stays hidden
        // here.
        val live = LiveStreamPresenter(api, data.urlHelper, token, data.streamsRepository).apply { attachView(livePage) }
        live.loadStreams(201)
        awaitMain { livePage.settings != null }
        assertEquals(listOf("Front"), livePage.settings!!.camerasList.filter { it.isVisible }.map { it.name })
        // The URL is built from unit 201 and camera id 1.
        assertEquals("standin://stream/201/1", live.streamUrl(1))
    }

    @Test
    fun filesOfADayAreListedFilteredByTagAndOpened() {
        graph.login()
        // files stays null until the first delivery, which is what awaitMain waits for.
        val tab = object : UnitFilesView {
            var dates: List<CalendarDate> = emptyList()
            var files: List<SingleLoginUiState>? = null
            override fun showDates(dates: List<CalendarDate>) { this.dates = dates }
            override fun selectAll(isSelectAll: Boolean) {}
            override fun showFiles(files: List<SingleLoginUiState>) { this.files = files }
            override fun hideProgress() {}
            override fun reloadFiles() {}
        }
        val opened = mutableListOf<VideoFilesModel>()
        // Collects every file passed to openFiles; full-screen opens are ignored.
        val router = object : UnitFilesRouter {
            override fun openFiles(unit: PlaybackUnit, titleTime: String, files: List<VideoFilesModel>) { opened += files }
            override fun openFullScreen(videoTimeline: VideoTimelineDomain, startTime: Long, autoPlay: Int, cameraName: String) {}
        }
        val loadFiles = LoadVideoFiles(VideoFilesRepository(api, data.urlHelper), token)
        val presenter = UnitFilesPresenter(loadFiles, GetSession(data.sessionRepository), router).apply { attachView(tab) }

        presenter.loadFiles(truck)
        awaitMain { tab.files != null }
        // Thirty days are offered. The first day lists geozone, then alarm, and the alarm entry
        // holds files at positions 1 and 2.
        assertEquals(30, tab.dates.size)
        assertEquals(listOf("geozone", "alarm"), tab.files!!.map { it.tag })
        assertEquals(listOf(1, 2), tab.files!![1].files.map { it.getPosition() })

        // Filtering works on the already loaded list, so no wait follows.
        presenter.filterByTag("alarm")
        assertEquals(listOf("alarm"), tab.files!!.map { it.tag })
        presenter.openFile(truck, tab.files!!.single())
        assertEquals(listOf("201-1-1719993600", "201-2-1719993600"), opened.map { it.id })
        // Each opened id starts with unit 201 and a camera id, and its URL is the server's
        // /video/files/ path plus that id.
        assertTrue(opened.all { it.url == "${graph.server.url}/video/files/${it.id}" })

        // The day before has only a speed recording, hidden until the tag filter is cleared.
        tab.files = null
        presenter.loadFilesForDate(truck, tab.dates[1])
        awaitMain { tab.files != null }
        // The "alarm" filter still applies, so the speed recording is filtered out until an empty
        // tag clears it.
        assertEquals(emptyList<String>(), tab.files!!.map { it.tag })
        presenter.filterByTag("")
        assertEquals(listOf("speed"), tab.files!!.map { it.tag })
    }

    @Test
    fun playbackTimelineLoadsForARangeAndAMissingCameraFails() {
        graph.login()
        val loadPlayback = LoadPlayback(api, data.urlHelper, token, data.eventObservable)
        var updates = 0
        // Counts the timeline-updated events that LoadPlayback posts on the graph's event
        // observable.
        data.viewSubscriber.subscribe(AccountBadgeEvent.VIDEO_TIMELINE_UPDATED) { updates++ }
        var result: Resource<*, Unit>? = null

        loadPlayback.load(201, 1719991000, 1719999000, 1).execute { result = it }
        awaitMain { updates == 1 }
        assertTrue(result is Resource.Success)
        val timeline = loadPlayback.getTimeline(201)!!
        // The timeline keeps the requested bounds, but its segments keep the server's bounds. The
        // first segment starts at 1719990000, before the requested start, and the last ends at
        // 1720000000, after the requested end.
        assertEquals(1719991000L to 1719999000L, timeline.startTime to timeline.endTime)
        assertEquals(
            listOf(1719990000L to 1719996000L, 1719997000L to 1720000000L),
            timeline.timelineSegments!!.map { it.startTime to it.endTime }
        )

        // Reset so the wait below needs the second call's own result.
        result = null
        // Camera 3 is not among the unit's cameras (1 and 2). The result is an Error, and no
        // second update event is posted, so updates stays 1.
        loadPlayback.load(201, 1719991000, 1719999000, 3).execute { result = it }
        awaitMain { result != null }
        assertTrue(result is Resource.Error)
        assertEquals(1, updates)
    }
}
