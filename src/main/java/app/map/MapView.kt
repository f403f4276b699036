/*
 * Declares what a map widget offers: reading and moving the camera, map type and UI toggles,
 * markers, geofences, tracks, clustering, coordinate conversion, messages and notifications. Only
 * setBuildingsVisible and onMapLoaded have default empty bodies, so implementers may leave out
 * just those two; all other members must be implemented. Marker taps are reported through the
 * MapClickListener passed to setClickListener.
 */
package app.map

import android.graphics.Bitmap
import android.graphics.Point
import app.accounts.AccountScreen
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails as Geofence
import mapobjects.MapMarker
import app.map.objects.GeoPoint as MapPoint
import mapobjects.MapPosition
import mapobjects.MapRegion
import mapobjects.Track
import entities.TrackMapEventMarker
import app.model.PlaybackUnit

interface MapView {

    /**
     * Returns the same MapPosition type that moveCamera accepts, so a position read here can be
     * passed back later.
     */
    fun getCameraPosition(): MapPosition

    fun setCameraMode(mode: CameraMode)

    fun getVisibleRegion(): MapRegion

    fun getZoomLevel(): Float

    fun moveCamera(position: MapPosition)

    fun scrollTo(x: Int, y: Int)

    fun setZoom(zoom: Float)

    fun setPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean)

    fun getSettings(): MapSettings

    fun setMapSettings(settings: MapSettings)

    fun setMapType(type: MapType)

    fun applyMapType(type: MapType)

    fun setZoomEnabled(enabled: Boolean)

    fun setCompassVisible(visible: Boolean)

    fun setTrafficEnabled(enabled: Boolean)

    fun setBuildingsVisible(visible: Boolean) {}

    fun setMapOptions(options: MapOptions)

    fun clearMap()

    fun clearMarkers()

    fun addMarker(marker: TrackMapEventMarker)

    fun removeMarker(marker: TrackMapEventMarker)

    fun createMarkerAt(lat: Double, lng: Double): TrackMapEventMarker

    fun createLatLngMarker(lat: Double, lng: Double): MapMarker

    /**
     * Returns a MapMarker, which callers can keep and use in place of the one passed in.
     */
    fun updateMarkerLocation(marker: MapMarker, location: Location): MapMarker

    fun setMarkerPosition(marker: MapMarker, coordinates: Pair<Double, Double>)

    fun removeUnitMarker(marker: MapMarker)

    fun buildUnitMarker(unit: UnitEvent): TrackMapEventMarker

    fun buildLocationMarker(location: Location, icon: Bitmap): MapMarker

    fun addMarkers(markers: List<MapMarker>)

    fun setMarkerIcon(marker: TrackMapEventMarker, icon: Bitmap)

    fun updateIcon(marker: MapMarker, icon: Bitmap)

    fun setMarkerSelected(marker: MapMarker, selected: Boolean)

    fun setMarkerVisible(marker: MapMarker, visible: Boolean)

    fun drawGeofence(geofence: Geofence, strokeColor: Int, fillColor: Int)

    fun removeGeofence(geofence: Geofence)

    fun addTrack(track: Track)

    fun hideTrack(track: Track)

    fun removeTrack(track: Track)

    fun getTrackPath(unit: UnitEvent): Track

    fun addPoi(unit: PlaybackUnit, visible: Boolean): MapMarker

    fun setLayer(layer: MapLayer)

    fun setOverlay(overlay: MapOverlay)

    /**
     * Takes an Int zoom level while getZoomLevel returns a Float, so a caller passing the current
     * zoom must convert it and pick a rounding.
     */
    fun showCluster(region: MapRegion, zoomLevel: Int)

    fun fitBounds(sw: MapPoint, ne: MapPoint, animate: Boolean)

    /**
     * The result is nullable, so callers must handle null before using the position.
     */
    fun pickPosition(screenX: Float, screenY: Float): MapPoint?

    fun setClickListener(listener: MapClickListener)

    fun showMessage(title: String, message: String)

    fun showInfo(title: String, text: String)

    /**
     * Turns a latitude and longitude into an android.graphics.Point, the reverse direction of
     * pickPosition, which goes from screen coordinates to a map point.
     */
    fun toScreenPoint(lat: Double, lng: Double): Point

    fun showScreen(screen: AccountScreen)

    fun onMapLoaded() {}

    fun setUiEvent(event: MapUiEvent)

    fun showNotification(parent: MapLayers, text: String, subtext: String, delayMs: Long, cancellable: Boolean)

    companion object
}
