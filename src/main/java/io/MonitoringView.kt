package io

import app.model.PlaybackUnit
import app.ui.BaseMvpView
import com.jalberix.bravaro.domain.entities.MonitoringCardSettingsDomain

/**
 * The monitoring screen (map and sheet) as its presenter drives it.
 */
interface MonitoringView : BaseMvpView {
    fun onUnitsLoaded(units: List<PlaybackUnit>)

    /**
     * The saved card settings; the sheet is set up again from them.
     */
    fun onSettingsChanged(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab)

    fun setStatusBarVisible(visible: Boolean)

    fun onViewShown()
}
