package app.map

import mapobjects.MapMarker

/**
 * Callback registered through MapView.setClickListener, which receives the clicked marker, or
 * handed to BaseMapController.setOnMapClickListener, which receives taps on the map itself.
 */
interface MapClickListener {

    fun onClick(marker: MapMarker) {}

    fun onMapClick(latitude: Double, longitude: Double, accuracy: Int) {}
}
