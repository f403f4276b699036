/*
 * Extends the generic presenter bound to UnitHistoryView and the analytics tracker, so one object
 * serves the screen's loading, report-mode and logging calls.
 */
package app.events

import app.ui.AnalyticsTracker
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import mvp.Presenter

/**
 * What the unit history screen asks of its presenter.
 */
interface UnitHistoryActions : Presenter<UnitHistoryView>, AnalyticsTracker {
    fun logEvent(name: String)

    fun logAnalyticsEvent(event: AnalyticsEvent)

    fun loadHistory(timestamp: Long, mode: Int)

    fun loadHistoryAt(time: Long, isSettingsDefault: Boolean)

    fun loadTrackAt(unitId: Long)

    fun setReportMode(mode: Int)
}
