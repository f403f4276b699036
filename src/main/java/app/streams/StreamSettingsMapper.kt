/*
 * Copies unit stream settings field by field between the domain model and its data-layer form, in
 * both directions.
 */
package app.streams

import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

object StreamSettingsMapper {

    /**
     * Each camera becomes a new StreamCameraData, kept in list order.
     */
    fun toData(settings: UnitStreamsSettings): UnitStreamsSettingsData = UnitStreamsSettingsData(
        settings.isMainMapVisible,
        settings.camerasList.map { UnitStreamsSettingsData.StreamCameraData(it.id, it.name, it.isEnabled, it.isVisible, it.isMapVisibleOnFullScreen) }
    )

    /**
     * Cameras are rebuilt as new StreamCamera objects and handed over as a MutableList, so
     * changing the domain list leaves the data copy alone.
     */
    fun toDomain(settings: UnitStreamsSettingsData): UnitStreamsSettings = UnitStreamsSettings(
        settings.isMapVisible,
        settings.camerasList.map { StreamCamera(it.id, it.name, it.isEnabled, it.isVisible, it.isMapVisibleOnFullScreen) }.toMutableList()
    )
}
