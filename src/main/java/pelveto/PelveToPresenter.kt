/*
 * Operations the PelveTo screen asks of its presenter: tab selection, unit reload, camera,
 * settings and saving stream settings for a unit.
 */
package pelveto

import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import app.model.PlaybackUnit
import mvp.Presenter

interface PelveToPresenter : Presenter<PelveToView>{
    fun onTabSelected()
    fun loadVideoUnit(unit: PlaybackUnit)
    fun openVideoCamera(unit: PlaybackUnit)
    fun openVideoSettings(unit: PlaybackUnit)
    fun updateStreamSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings)
}
