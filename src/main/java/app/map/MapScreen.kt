/*
 * Declares the map screen's operations, bound to a MapPresenter through Presenter, covering
 * reload, loading state, retry, camera moves, markers, settings and lifecycle callbacks.
 */
package app.map

import mapobjects.MapPosition
import mvp.Presenter

interface MapScreen : Presenter<MapPresenter> {

    fun onReload()

    fun setLoading(progress: Boolean, message: Boolean)

    fun onRetry()

    fun onBackPressed()

    fun onLocationLost()

    fun moveTo(latitude: Double, longitude: Double, zoom: Int)

    fun animateTo(latitude: Double, longitude: Double, zoom: Int)

    fun showMarker(position: MapPosition, animate: Boolean)

    fun onSettingsClicked()

    fun onStart()

    fun onStop()

    fun onResume()

    fun onPause()
}
