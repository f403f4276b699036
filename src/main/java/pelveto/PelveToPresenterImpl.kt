package pelveto

import app.model.PlaybackUnit
import app.repository.StreamsRepository
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import mvp.ViewActionCallback

/**
 * The unit video screen: which of the unit's cameras (and the map) are shown, as saved for the
 * unit; saving them re-activates the pages so that they show the new choice.
 */
class PelveToPresenterImpl(
    private val streamsRepository: StreamsRepository
) : ViewActionCallback<PelveToView>(), PelveToPresenter {

    /** The unit is reloaded, so that the pages show its current cameras. */
    override fun onTabSelected() {
        withView { it.reloadUnit() }
    }

    /** Keeps the saved choice in step with the unit's cameras, then re-activates the pages. */
    override fun loadVideoUnit(unit: PlaybackUnit) {
        streamsRepository.setStreamsSettings(unit.id, streamsSettings(unit))
        withView { it.setBusy(true) }
    }

    override fun openVideoCamera(unit: PlaybackUnit) {
        withView { it.showLiveStream(unit.id, streamsSettings(unit)) }
    }

    override fun openVideoSettings(unit: PlaybackUnit) {
        withView { it.showLiveStream(unit.id, streamsSettings(unit)) }
    }

    override fun updateStreamSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        streamsRepository.setStreamsSettings(unitId, unitStreamsSettings)
        withView { it.setBusy(true) }
    }

    /**
     * The unit's cameras with the saved visibility; a camera not saved yet is shown. A unit that
     * came without its cameras keeps the saved settings.
     */
    private fun streamsSettings(unit: PlaybackUnit): UnitStreamsSettings {
        val saved = streamsRepository.getStreamsSettings(unit.id)
        val cameras = unit.video?.cameras ?: return saved
        return UnitStreamsSettings(
            saved.isMainMapVisible,
            cameras.map { camera ->
                val savedCamera = saved.camerasList.firstOrNull { it.id == camera.id }
                StreamCamera(camera.id, camera.name.orEmpty(), camera.isEnabled ?: true, savedCamera?.isVisible ?: true)
            }.toMutableList()
        )
    }
}
