package app.map

import mapobjects.MapMarker

/**
 * Single-method callback, registered through MapView.setClickListener, that receives the clicked
 * marker.
 */
interface MapClickListener {

    fun onClick(marker: MapMarker)
}
