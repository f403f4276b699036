package com.jalberix.bravaro.presentation.video.pelveto.files

import app.events.CalendarDate
import app.ui.BaseMvpView
import models.SingleLoginUiState

/**
 * The files tab: a strip of days and the unit's recordings of the chosen day.
 */
interface UnitFilesView : BaseMvpView {
    fun showDates(dates: List<CalendarDate>)

    fun selectAll(isSelectAll: Boolean)

    fun showFiles(files: List<SingleLoginUiState>)

    fun hideProgress()

    fun reloadFiles()

    fun onViewDestroyed() {}

    fun onUserVisibilityChanged(isVisible: Boolean) {}
}
