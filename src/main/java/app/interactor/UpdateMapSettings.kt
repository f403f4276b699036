/*
 * Forwards each map setting given to setInput to its own StreamsRepository setter, in a fixed
 * order. stopRecording is called only when all five settings are null. setInput replaces every
 * field at once, so any setting left out of a call is cleared rather than kept from the previous
 * call.
 */
package app.interactor

import app.repository.AnalyticsRepository
import app.repository.StreamsRepository
import core.BaseUseCase
import core.ResultWrapper

class UpdateMapSettings constructor(
        private val repository: StreamsRepository,
        private val analyticsRepository: AnalyticsRepository
) : BaseUseCase<Any?>() {

    private var showLabels: Boolean? = null
    private var zoomLevel: Int? = null
    private var tileLayer: Int? = null
    private var rotation: Int? = null
    private var showTraffic: Boolean? = null

    override suspend fun execute(): ResultWrapper<Any?> {
        showLabels?.also {
            repository.setAudioEnabled(it)
        }
        zoomLevel?.also {
            repository.setFrameRate(it)
        }
        tileLayer?.also {
            repository.setStreamQuality(it)
        }
        rotation?.also {
            repository.setBufferSize(it)
        }
        showTraffic?.also {
            repository.setMuted(it)
        }
        // Example: setInput(zoomLevel = 3) calls only setFrameRate(3) and skips stopRecording.
        // setInput() with no arguments calls only stopRecording.
        if (showLabels == null && zoomLevel == null && tileLayer == null && rotation == null && showTraffic == null) {
            repository.stopRecording()
        }
        return ResultWrapper.success(Unit)
    }

    fun setInput(
            showLabels: Boolean? = null,
            zoomLevel: Int? = null,
            tileLayer: Int? = null,
            rotation: Int? = null,
            showTraffic: Boolean? = null
    ): UpdateMapSettings {
        this.showLabels = showLabels
        this.zoomLevel = zoomLevel
        this.tileLayer = tileLayer
        this.rotation = rotation
        this.showTraffic = showTraffic
        return this
    }
}
