/*
 * Lets the zones screen pass in stored zones, report row taps and switch live updates with
 * visibility.
 */
package zones

import model.GeoFence
import app.model.PlaybackUnit
import mvp.Presenter

interface ZonesPresenter : Presenter<ZonesView> {

    fun loadZones(zones: List<Pair<GeoFence, List<PlaybackUnit>>>?)

    fun onZoneClicked(item: Pair<GeoFence, List<PlaybackUnit>>)

    fun onVisibilityChanged(visible: Boolean)
}
