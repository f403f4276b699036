package com.jalberix.bravaro.presentation.video.pelveto.files

import app.interactor.PostAnalyticsEventInteractor
import app.model.PlaybackUnit
import app.model.VideoFilesModel
import app.repository.SessionRepository
import app.repository.StreamsRepository
import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.ViewActionCallback

/**
 * The preview of a recording's files: the cameras shown for the recording (saved per recording
 * time), the unit's positions over the recording for the map, full-screen play and analytics.
 */
class VideoFilesPresenter(
    private val streamsRepository: StreamsRepository,
    private val unitRepository: UnitRepository,
    private val sessionRepository: SessionRepository,
    private val router: UnitFilesRouter,
    private val analyticsPostEvent: PostAnalyticsEventInteractor
) : ViewActionCallback<VideoFilesScreen>() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var unitId = 0L

    /** Shows the files with the recording's camera settings; none saved shows every camera. */
    fun loadFiles(unitId: Long, titleTime: String) {
        this.unitId = unitId
        val settings = streamsRepository.getStreamSettingsByName(unitId, titleTime)
        withView { it.showFiles(settings.takeIf { settings.camerasList.isNotEmpty() }, false) }
    }

    fun saveStreamsSettings(unitId: Long, titleTime: String, settings: UnitStreamsSettings) {
        streamsRepository.setStreamSettingsByName(unitId, titleTime, settings)
    }

    /** Plays the file full screen from time (s into it); it starts at once unless the preview is stopped. */
    fun openFile(file: VideoFilesModel, unit: PlaybackUnit, timelineEnabled: Boolean, time: Int, isStopped: Boolean) {
        val timeline = VideoTimelineDomain(
            file.getStartTime(), file.getStartTime(), file.endTime,
            listOf(TimelineSegmentDomain(file.getStartTime(), file.endTime))
        ).apply { timeZone = unit.timeZone }
        val camera = unit.videoSettings?.cameras?.firstOrNull { it.id == file.getPosition() } ?: PlaybackUnit.Camera(file.getPosition())
        router.openFullScreen(timeline, file.getStartTime() + time, if (isStopped) 0 else 1, camera.name ?: camera.id.toString())
    }

    /** Loads the unit's positions over the file (s), for setCurrentTime. */
    fun loadTimeline(unitId: Long, startTime: Long, finishTime: Long) {
        this.unitId = unitId
        scope.launch {
            withContext(Dispatchers.IO) {
                runCatching { unitRepository.getUnitPositions(sessionRepository.getSessionToken(), unitId, startTime, finishTime) }
            }
        }
    }

    /** Puts the unit where it was at time (s). */
    fun setCurrentTime(time: Long) {
        val position = unitRepository.getLastPosition(time) ?: return
        withView { it.updateUnit(PlaybackUnit(unitId, position = position)) }
    }

    fun logEvent(event: AnalyticsEvent) = analyticsPostEvent(event)

    override fun destroy() {
        scope.cancel()
    }
}
