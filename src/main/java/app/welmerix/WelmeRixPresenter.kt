/*
 * Operations the units screen calls on its presenter: reload units, subscribe to reload events,
 * track searches and open a unit.
 */
package app.welmerix

import app.model.PlaybackUnit
import mvp.Presenter
import app.ui.AnalyticsTracker

interface WelmeRixPresenter : Presenter<WelmeRixView>, AnalyticsTracker {
    fun setSearching(searching: Boolean)
    fun subscribeEvents()
    fun trackSearch(unitsCount: Int)
    fun openUnit(unit: PlaybackUnit)
}
