package com.jalberix.bravaro.presentation.video.pelveto.files

import app.events.CalendarDate
import app.model.PlaybackUnit
import models.SingleLoginUiState
import mvp.Presenter

/**
 * The files tab's presenter.
 */
interface ViewPortHandler : Presenter<UnitFilesView> {
    /** Shows the days and the recordings of the current one. */
    fun loadFiles(unit: PlaybackUnit)

    fun loadFilesForDate(unit: PlaybackUnit, date: CalendarDate)

    fun openFile(unit: PlaybackUnit, item: SingleLoginUiState)

    /** Shows only the recordings with this tag; a blank tag shows all. */
    fun filterByTag(tag: String)
}
