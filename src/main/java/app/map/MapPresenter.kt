/*
 * Declares what a map presenter accepts: camera moves, showing a location, applying settings, and
 * retry or dismiss.
 */
package app.map

import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Settings

interface MapPresenter : ViewCallbacks {

    fun moveTo(latitude: Double, longitude: Double, zoom: Int)

    fun animateTo(latitude: Double, longitude: Double, zoom: Int)

    fun showLocation(location: Location)

    /**
     * Redeclared without a body, so every implementation must supply onRetry itself.
     */
    override fun onRetry()

    fun onDismiss()

    fun applySettings(settings: Settings)
}
