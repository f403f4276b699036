package com.jalberix.bravaro.presentation.video.pelveto.livestream

import api.VideoApi
import app.model.PlaybackUnit
import app.repository.StreamsRepository
import app.video.VideoToken
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mvp.ViewActionCallback
import ui.UrlHelper

/**
 * The live page: the unit's streaming cameras as the video service lists them, shown or hidden as
 * saved for the unit.
 */
class LiveStreamPresenter(
    private val videoApi: VideoApi,
    private val urlHelper: UrlHelper,
    private val videoToken: VideoToken,
    private val streamsRepository: StreamsRepository
) : ViewActionCallback<LivestreamView>(), LivestreamPresenter {

    /** Gives the live page its presenter; the activity that hosts the video screens has it. */
    interface Provider {
        fun getLiveStreamPresenter(): LiveStreamPresenter
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val streamUrls = mutableMapOf<Int, String>()
    private val listedSettings = mutableMapOf<Long, UnitStreamsSettings>()
    private var unit: PlaybackUnit? = null

    /** The address of a camera's stream, once loadStreams has listed it. */
    fun streamUrl(channel: Int): String? = streamUrls[channel]

    override fun onViewReady() {
        withView { it.showData(unit) }
    }

    override fun onCameraSelected(item: PlaybackUnit) {
        unit = item
        withView { it.showData(item) }
    }

    /** Lists the unit's streams, then shows them with the saved visibility (unsaved: shown). */
    override fun loadStreams(unitId: Long) {
        scope.launch {
            val streams = withContext(Dispatchers.IO) {
                runCatching { videoApi.getStreams(urlHelper.baseUrl(), unitId, videoToken.get()).unwrap() }.getOrNull()
            } ?: return@launch
            val saved = streamsRepository.getStreamsSettings(unitId)
            streamUrls.clear()
            streams.forEach { (camera, url) -> streamUrls[camera.id] = url }
            val cameras = streams.keys.map { camera ->
                camera.copy(isVisible = saved.camerasList.firstOrNull { it.id == camera.id }?.isVisible ?: true)
            }
            val listed = UnitStreamsSettings(saved.isMainMapVisible, cameras.toMutableList())
            listedSettings[unitId] = listed
            withView { it.showSettings(listed) }
        }
    }

    /** Shows camera sensorId of unit sessionId and keeps that choice. */
    override fun startStream(calcId: String, sessionId: Long, sensorId: Int, addressHost: String, mathUtils: MathUtils) {
        val settings = streamsRepository.getStreamsSettings(sessionId)
        listedSettings[sessionId]?.camerasList
            ?.filter { camera -> settings.camerasList.none { it.id == camera.id } }
            ?.forEach { camera -> settings.camerasList.add(camera.copy()) }
        settings.camerasList.filter { it.id == sensorId }.forEach { it.isVisible = true }
        streamsRepository.setStreamsSettings(sessionId, settings)
        withView { it.showSettings(settings) }
    }

    override fun destroy() {
        scope.cancel()
    }
}
