/*
 * Presenter contract for list screens, driven by lifecycle, refresh, tab, item and navigation
 * callbacks.
 */
package app.ui

import mvp.Presenter

interface ListPresenter : Presenter<ListScreenView>, AnalyticsTracker {

    fun onStart()

    fun onResume()

    fun onRefresh()

    fun onTabSelected(position: Int)

    fun onItemSelected(position: Int)

    fun onBack()

    fun onDone()
}
