package com.jalberix.bravaro.presentation.video.pelveto.files

import app.model.PlaybackUnit
import app.ui.BaseMvpView
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings

/**
 * The preview of a recording's files: one player per camera, a timeline and the unit on a map.
 */
interface VideoFilesScreen : BaseMvpView {
    /** Shows the files of the cameras that settings make visible (null: all of them). */
    fun showFiles(settings: UnitStreamsSettings?, notClose: Boolean)

    /** The unit at the time played. */
    fun updateUnit(unit: PlaybackUnit)

    fun reloadFiles()

    fun onChangeBusyStatus(isBusy: Boolean) {}
}
