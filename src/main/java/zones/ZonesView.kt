/*
 * Lets the presenter push the sorted zone list and toggle the no-units message.
 */
package zones

import model.GeoFence
import app.model.PlaybackUnit
import app.ui.ViewCallbacks

interface ZonesView : ViewCallbacks {

    fun setZones(zones: List<Pair<GeoFence, List<PlaybackUnit>>>)

    fun setNoUnitsVisible(visible: Boolean)
}
