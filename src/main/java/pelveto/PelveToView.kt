package pelveto

import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import app.ui.BaseMvpView

interface PelveToView : BaseMvpView{
    /**
     * Opens the live stream screen for the unit with these stream settings.
     */
    fun showLiveStream(unitId: Long, unitStreamsSettings: UnitStreamsSettings)

    /**
     * Hands the screen's unit back to the presenter (PelveToPresenter.loadVideoUnit).
     */
    fun reloadUnit()
}
