/*
 * Applies a map-layer change stored by setInput. A layer type is saved with setMaxStreams and
 * reported as an analytics event. An opacity is saved with setResolution, and when neither is
 * given stopRecording is called instead. Each setInput replaces all stored fields, so arguments
 * left out become null. The input stays in place between runs, so executing again repeats the same
 * writes and events.
 */
package app.interactor

import app.map.MapLayers
import app.repository.AnalyticsRepository
import app.repository.StreamsRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.AnalyticsEvent

/*
 * Use case that updates current map layer
 */
class UpdateMapLayer constructor(
    private val repository: StreamsRepository,
    private val analyticsRepository: AnalyticsRepository
) : BaseUseCase<Any?>() {

    private var layerType: Int? = null
    private var layerEnabled: Boolean? = null
    private var layerOpacity: Int? = null


    override suspend fun execute(): ResultWrapper<Any?> {
        // Any non-null type is saved, even one that matches no MapLayers code.
        layerType?.also {
            repository.setMaxStreams(it)
            var analyticsEvent: AnalyticsEvent? = null
            // Each known MapLayers code maps to a map_layer event named after that layer. An
            // unknown code leaves the event null, so nothing is tracked.
            when (it) {
                MapLayers.GOOGLE_DEFAULTS.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "GOOGLE_DEFAULTS")
                }
                MapLayers.GOOGLE_SATELLITE.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "GOOGLE_SATELLITE")
                }
                MapLayers.GOOGLE_HYBRID.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "GOOGLE_HYBRID")
                }
                MapLayers.YANDEX.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "YANDEX")
                }
                MapLayers.GOOGLE_TERRAIN.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "GOOGLE_TERRAIN") }
                MapLayers.OPEN_STREET_MAP.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "OPEN_STREET_MAP")
                }
                MapLayers.JALBERIX_MAPS.code -> {
                    analyticsEvent =
                        AnalyticsEvent("map_layer", "type", "JALBERIX_MAPS")
                }
            }
            analyticsEvent?.also { event ->
                analyticsRepository.trackEvent(event)
                // The extra map_adjustment event is sent only together with a recognised layer
                // event, and only when layerEnabled is exactly true rather than null.
                if (layerEnabled == true) {
                    analyticsRepository.trackEvent(AnalyticsEvent("map_adjustment", "settings_type", "map-layer"))
                }
            }
        }

        layerOpacity?.also {
            repository.setResolution(it)
        }

        // Example: setInput() with no arguments leaves both fields null, so only stopRecording
        // runs. Setting only layerOpacity = 50 calls setResolution(50) and skips stopRecording.
        if (layerType == null && layerOpacity == null) {
            repository.stopRecording()
        }

        return ResultWrapper.success(Unit)
    }

    fun setInput(
        layerType: Int? = null,
        layerChecked: Boolean? = null,
        layerEnabled: Boolean? = null,
        layerOpacity: Int? = null
    ): UpdateMapLayer {
        this.layerType = layerType
        this.layerEnabled = layerEnabled
        this.layerOpacity = layerOpacity
        return this
    }

}
