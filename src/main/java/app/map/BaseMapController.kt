package app.map

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import app.map.objects.GeoPoint
import app.map.objects.TrackBounds
import app.map.objects.TrackLayer
import app.mapobjects.MapObject
import app.model.PlaybackUnit
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import entities.TrackMapEventMarker
import map.cluster.Cluster
import map.cluster.ClusterTrackManager
import map.cluster.TrackClusterIconGenerator
import mapobjects.MapMarker
import mapobjects.MapPosition
import mapobjects.Track
import mapsettings.MapSettingsProvider

/**
 * A screen that hosts one map surface, made by MapViewFactory, with its busy indicator and the
 * units, track-centre and follow-unit buttons. The track player puts its track, unit and event
 * markers on it; the video screens put the unit object on it.
 *
 * setBusy(true) (re)loads the map; once loaded the map reports onMapReady to its subscriber and
 * onPlaybackPaused to its map listener. When the map comes back on screen it asks its busy
 * listener to rebuild it. On a track map, event markers are clustered. Dragging the map moves the
 * camera unless scrolling is locked, and ends the follow-unit mode.
 *
 * Each time the map comes on screen it takes the user's map settings: the map type, traffic, the
 * geofences layer, what the unit markers show (names, driver names, icons, the unit's trace) and
 * whether the map groups near units.
 */
class BaseMapController(args: Bundle) : Controller(args) {

    constructor(recordMode: Boolean = false, isTrackMap: Boolean = false) : this(
        Bundle().apply {
            putBoolean(KEY_RECORD_MODE, recordMode)
            putBoolean(KEY_TRACK_MAP, isTrackMap)
        }
    )

    private val isTrackMap: Boolean
        get() = args.getBoolean(KEY_TRACK_MAP)

    private var mapView: MapView? = null
    private var clusterManager: ClusterTrackManager<TrackMapEventMarker>? = null
    private var progressBar: ProgressBar? = null
    private var unitsButton: ImageButton? = null
    private var trackCenterButton: ImageButton? = null
    private var followUnitButton: ImageButton? = null

    private var subscriber: TrackMapListener? = null
    private var busyListener: MapBusyListener? = null
    private var eventListener: MapElementClickListener? = null
    private var mapClickListener: MapClickListener? = null
    private var refreshListener: RefreshListener? = null
    private var mapListener: MapListener? = null
    private var trackCenterClickListener: (() -> Unit)? = null

    private var busy = false
    private var wasAttached = false
    private var mapBoundsEnabled = false
    private var mapControlsEnabled = true
    private var trackControlsEnabled = true
    private var scrollLocked = false
    private var zoomEnabled = true
    private var centeredOnTrack = false
    private var followingUnit = false
    private var unitsButtonVisible = false
    private var trackCenterButtonVisible = false
    private var followUnitButtonVisible = false
    private val padding = IntArray(4)
    private val margins = IntArray(4)

    private var unitLayer: TrackLayer? = null
    private var trackEndpoints: List<MapMarker> = emptyList()
    private var focusedMarker: TrackMapEventMarker? = null
    private val unitObjects = mutableListOf<MapObject>()
    private var mobileObject: MapObject? = null
    private var selectedObject: MapObject? = null
    private val settingsProvider by lazy { (activity as? MainActivity)?.appComponent?.let { MapSettingsProvider().also(it::inject) } }
    private val unitIcon by lazy { BitmapFactory.decodeResource(resources, R.drawable.ic_car_default) }
    private var geofences: List<GeoFenceDetails> = emptyList()
    private val traces = mutableMapOf<Long, Track>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val map = MapViewFactory.create(context)
        mapView = map
        val mapSurface = map as View
        val density = context.resources.displayMetrics.density

        if (isTrackMap) {
            clusterManager = ClusterTrackManager<TrackMapEventMarker>(map).apply {
                setIconGenerator(TrackClusterIconGenerator(context))
                setClickListener(object : ClusterTrackManager.ClusterClickListener<TrackMapEventMarker> {
                    override fun onClusterItemClick(item: TrackMapEventMarker): Boolean {
                        eventListener?.onMapElementClick(item)
                        return true
                    }

                    override fun onClusterClick(cluster: Cluster<TrackMapEventMarker>): Boolean {
                        eventListener?.onMapElementClick(cluster)
                        return true
                    }
                })
            }
        }

        val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                map.pickPosition(e.x, e.y)?.let {
                    mapClickListener?.onMapClick(it.latitude, it.longitude, ViewConfiguration.get(context).scaledTouchSlop)
                }
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                if (scrollLocked) return false
                panBy(distanceX, distanceY)
                return true
            }
        })
        mapSurface.setOnTouchListener { _, event ->
            gestures.onTouchEvent(event)
            false
        }

        val buttonSize = (48 * density).toInt()
        unitsButton = mapButton(context, R.drawable.ic_units, buttonSize) { showAllUnits() }
        trackCenterButton = mapButton(context, R.drawable.ic_map, buttonSize) {
            followingUnit = false
            trackCenterClickListener?.invoke()
        }
        followUnitButton = mapButton(context, R.drawable.ic_car_default, buttonSize) { toggleFollowUnit() }
        val buttons = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(unitsButton)
            addView(trackCenterButton)
            addView(followUnitButton)
        }
        progressBar = ProgressBar(context)

        val root = FrameLayout(context)
        root.addView(mapSurface, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(buttons, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM
        ).apply { setMargins(0, 0, (16 * density).toInt(), (16 * density).toInt()) })
        root.addView(progressBar, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
        ))

        applyState()
        return root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        applySettings()
        if (wasAttached) busyListener?.setBusy(true)
        wasAttached = true
        if (busy) view.post { finishLoading() }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        mapView = null
        clusterManager = null
        progressBar = null
        unitsButton = null
        trackCenterButton = null
        followUnitButton = null
        unitLayer = null
        trackEndpoints = emptyList()
        focusedMarker = null
        unitObjects.clear()
        mobileObject = null
        selectedObject = null
    }

    fun attachSubscriber(subscriber: TrackMapListener) {
        this.subscriber = subscriber
    }

    fun setBusyListener(listener: MapBusyListener) {
        busyListener = listener
    }

    fun setMapListener(listener: MapListener) {
        mapListener = listener
    }

    fun setEventListener(listener: MapElementClickListener) {
        eventListener = listener
    }

    fun setOnMapClickListener(listener: MapClickListener) {
        mapClickListener = listener
    }

    fun setRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    fun setOnTrackCenterClickListener(listener: () -> Unit) {
        trackCenterClickListener = listener
    }

    /**
     * Busy while the map (re)loads. The plain map loads on the next frame after its view is
     * attached.
     */
    fun setBusy(busy: Boolean) {
        this.busy = busy
        applyState()
        mapListener?.onChangeBusyStatus(busy)
        if (busy) view?.post { finishLoading() }
    }

    /**
     * moveCameraToBounds acts only while bounds are enabled.
     */
    fun setMapBoundsEnabled(enabled: Boolean) {
        mapBoundsEnabled = enabled
    }

    fun setMapControlsEnabled(enabled: Boolean) {
        mapControlsEnabled = enabled
        applyState()
    }

    fun setTrackControlsEnabled(enabled: Boolean) {
        trackControlsEnabled = enabled
        applyState()
    }

    fun lockScroll(locked: Boolean) {
        scrollLocked = locked
    }

    fun zoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
        applyState()
    }

    fun setUnitsButtonVisible(visible: Boolean) {
        unitsButtonVisible = visible
        applyState()
    }

    fun setTrackCenterButtonVisible(visible: Boolean) {
        trackCenterButtonVisible = visible
        applyState()
    }

    fun setFollowUnitButtonVisible(visible: Boolean) {
        followUnitButtonVisible = visible
        applyState()
    }

    /**
     * Insets of the map's camera: what the map centres and fits into is the view less these.
     */
    fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        intArrayOf(left, top, right, bottom).copyInto(padding)
        applyState()
    }

    /**
     * Margins of the map surface inside this screen.
     */
    fun setMargins(left: Int, top: Int, right: Int, bottom: Int) {
        intArrayOf(left, top, right, bottom).copyInto(margins)
        applyState()
    }

    fun isCenteredOnTrack(): Boolean = centeredOnTrack

    fun isFollowingUnit(): Boolean = followingUnit

    fun toScreenPoint(latitude: Double, longitude: Double): Point? = mapView?.toScreenPoint(latitude, longitude)

    fun fromScreenPoint(x: Int, y: Int): GeoPoint? = mapView?.pickPosition(x.toFloat(), y.toFloat())

    /**
     * Fits the track bounds into the map, less the camera padding and a further inset in pixels.
     */
    fun moveCameraToBounds(bounds: TrackBounds, inset: Int) {
        val map = mapView ?: return
        if (!mapBoundsEnabled) return
        map.setPadding(padding[0] + inset, padding[1] + inset, padding[2] + inset, padding[3] + inset, false)
        map.fitBounds(bounds.southwest, bounds.northeast, false)
        map.setPadding(padding[0], padding[1], padding[2], padding[3], false)
        centeredOnTrack = true
        clusterManager?.recluster()
    }

    fun moveCameraToUnit(layer: TrackLayer, animate: Boolean) {
        moveCameraTo(layer.marker, null)
        centeredOnTrack = false
    }

    /**
     * Puts the unit on the map, hidden until showUnitLayer, titled with its name and its drivers'
     * names as asked (and as the map settings allow). Gives null for a unit without a position.
     */
    fun createUnitLayer(unit: PlaybackUnit, showName: Boolean, showDriverNames: Boolean): TrackLayer? {
        val map = mapView ?: return null
        if (unit.position == null) return null
        return TrackLayer(unit, addUnitMarker(map, unit, false, showName, showDriverNames))
    }

    /**
     * Shows the layer in place of the unit layer shown before.
     */
    fun showUnitLayer(layer: TrackLayer) {
        val map = mapView ?: return
        unitLayer?.takeIf { it !== layer }?.let { map.removeUnitMarker(it.marker) }
        map.setMarkerSelected(layer.marker, layer.isHighlighted())
        map.setMarkerVisible(layer.marker, true)
        unitLayer = layer
    }

    fun showTrackEndpoints(start: Location, end: Location) {
        val map = mapView ?: return
        trackEndpoints.forEach(map::removeUnitMarker)
        trackEndpoints = listOf(start, end).map { map.createLatLngMarker(it.latitude, it.longitude) }
        map.addMarkers(trackEndpoints)
    }

    /**
     * Gives null for an event without a start location.
     */
    fun createEventMarker(event: UnitEvent): TrackMapEventMarker? {
        val from = event.from ?: return null
        return TrackMapEventMarker(event, from.latitude, from.longitude)
    }

    /**
     * Replaces the event markers on a track map; they are clustered by the current zoom.
     */
    fun showEventMarkers(markers: List<TrackMapEventMarker>) {
        focusedMarker = null
        clusterManager?.setClusterItems(markers)
    }

    fun focusEventMarker(marker: TrackMapEventMarker) {
        val map = mapView ?: return
        clearEventSelection()
        map.setMarkerSelected(marker, true)
        focusedMarker = marker
        moveCameraTo(marker, FOCUS_ZOOM)
        centeredOnTrack = false
        clusterManager?.recluster()
    }

    fun clearEventSelection() {
        focusedMarker?.let { mapView?.setMarkerSelected(it, false) }
        focusedMarker = null
    }

    /**
     * The unit that the video is played for is put on the map as its moving object; null leaves
     * the map as it is.
     */
    fun setPlaybackUnit(unit: PlaybackUnit?) {
        unit?.let { addUnitObject(it) }
    }

    /**
     * Puts the unit on the map in place of its earlier object; with addMobile it becomes the
     * moving object that moveToObject goes to. Gives null for a unit without a position.
     */
    fun addUnitObject(unit: PlaybackUnit, addMobile: Boolean = true): MapObject? {
        val map = mapView ?: return null
        if (unit.position == null) return null
        unitObjects.filter { it.unit.id == unit.id }.forEach {
            map.removeUnitMarker(it.marker)
            unitObjects.remove(it)
        }
        val mapObject = MapObject(unit, addUnitMarker(map, unit, true))
        unitObjects.add(mapObject)
        if (addMobile) mobileObject = mapObject
        return mapObject
    }

    /**
     * Takes every unit object (and trace) off the map.
     */
    fun clearUnitObjects() {
        val map = mapView ?: return
        unitObjects.forEach { map.removeUnitMarker(it.marker) }
        traces.values.forEach(map::removeTrack)
        unitObjects.clear()
        mobileObject = null
        selectedObject = null
    }

    fun selectObject(mapObject: MapObject) {
        val map = mapView ?: return
        selectedObject?.let { map.setMarkerSelected(it.marker, false) }
        map.setMarkerSelected(mapObject.marker, true)
        selectedObject = mapObject
    }

    fun centerOnObject(mapObject: MapObject, animate: Boolean) {
        moveCameraTo(mapObject.marker, FOCUS_ZOOM)
    }

    fun moveToObject(animate: Boolean) {
        mobileObject?.let { moveCameraTo(it.marker, null) }
    }

    /**
     * Moves the camera centre to the marker, at least to the given zoom.
     */
    private fun moveCameraTo(marker: MapMarker, minimumZoom: Float?) {
        val map = mapView ?: return
        val zoom = map.getZoomLevel().let { if (minimumZoom != null) maxOf(it, minimumZoom) else it }
        map.moveCamera(MapPosition(marker.latitude, marker.longitude, zoom))
    }

    /**
     * The unit's marker, titled with its name and its drivers' names as asked and as the map
     * settings allow, with the unit icon when they show icons; with the unit trace on, the unit's
     * positions shown on this map are joined by a line.
     */
    private fun addUnitMarker(
        map: MapView, unit: PlaybackUnit, visible: Boolean, showName: Boolean = true, showDriverNames: Boolean = true
    ): MapMarker {
        val settings = map.getSettings()
        val marker = map.addPoi(unit, visible)
        val names = listOfNotNull(unit.name.takeIf { showName && settings.unitNames }) +
            if (showDriverNames && settings.driverNames) unit.attachedDrivers.map { it.name } else emptyList()
        marker.title = names.joinToString().ifEmpty { null }
        if (settings.unitIcons) map.updateIcon(marker, unitIcon)
        val position = unit.position
        if (settings.unitTrace && position != null) {
            val point = GeoPoint(position.latitude, position.longitude)
            val points = traces.remove(unit.id)?.also(map::removeTrack)?.points.orEmpty()
            traces[unit.id] = Track(if (points.lastOrNull() == point) points else points + point, TRACE_COLOR).also(map::addTrack)
        }
        return marker
    }

    /**
     * Applies the user's map settings: the map type, traffic and what the markers show; the unit
     * traces are dropped when turned off and the user's geofences are drawn (loaded anew) while on.
     * A map hosted outside the app's activity (without its graph) keeps the map's defaults.
     */
    private fun applySettings() {
        val map = mapView ?: return
        val provider = settingsProvider ?: return
        val settings = provider.settings()
        map.setMapType(MapType(settings.mapType))
        map.setTrafficEnabled(settings.isUseGoogleTraffic)
        map.setMapSettings(MapSettings(settings))
        if (!settings.isUseUnitTrace) {
            traces.values.forEach(map::removeTrack)
            traces.clear()
        }
        geofences.forEach(map::removeGeofence)
        geofences = emptyList()
        if (settings.isShowGeofences) provider.loadGeofences { loaded ->
            val shown = mapView?.takeIf { it.getSettings().geoFences } ?: return@loadGeofences
            geofences.forEach(shown::removeGeofence)
            geofences = loaded.onEach { shown.drawGeofence(it, GEOFENCE_COLOR, Color.TRANSPARENT) }
        }
    }

    private fun finishLoading() {
        if (!busy || mapView == null) return
        busy = false
        applyState()
        mapListener?.onChangeBusyStatus(false)
        subscriber?.onMapReady()
        mapListener?.onPlaybackPaused()
    }

    private fun panBy(distanceX: Float, distanceY: Float) {
        val map = mapView ?: return
        val camera = map.getCameraPosition()
        val center = map.toScreenPoint(camera.latitude, camera.longitude)
        val target = map.pickPosition(center.x + distanceX, center.y + distanceY) ?: return
        map.moveCamera(MapPosition(target.latitude, target.longitude, camera.zoom))
        centeredOnTrack = false
        if (followingUnit) {
            followingUnit = false
            subscriber?.onRefreshCancelled()
        }
    }

    private fun toggleFollowUnit() {
        followingUnit = !followingUnit
        if (followingUnit) {
            centeredOnTrack = false
            refreshListener?.onRefresh()
        } else {
            subscriber?.onRefreshCancelled()
        }
    }

    /**
     * Fits the camera to the unit objects and the unit layer.
     */
    private fun showAllUnits() {
        val map = mapView ?: return
        val markers = unitObjects.map { it.marker } + listOfNotNull(unitLayer?.marker)
        if (markers.isEmpty()) return
        map.fitBounds(
            GeoPoint(markers.minOf { it.latitude }, markers.minOf { it.longitude }),
            GeoPoint(markers.maxOf { it.latitude }, markers.maxOf { it.longitude }),
            true
        )
        clusterManager?.recluster()
    }

    private fun applyState() {
        val map = mapView ?: return
        map.setPadding(padding[0], padding[1], padding[2], padding[3], false)
        map.setZoomEnabled(zoomEnabled && mapControlsEnabled)
        map.setCompassVisible(mapControlsEnabled)
        ((map as View).layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(margins[0], margins[1], margins[2], margins[3])
            map.layoutParams = it
        }
        unitsButton?.setShown(unitsButtonVisible, mapControlsEnabled)
        trackCenterButton?.setShown(trackCenterButtonVisible, trackControlsEnabled)
        followUnitButton?.setShown(followUnitButtonVisible, trackControlsEnabled)
        progressBar?.visibility = if (busy) View.VISIBLE else View.GONE
    }

    private fun ImageButton.setShown(visible: Boolean, enabled: Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
        isEnabled = enabled
    }

    private fun mapButton(context: Context, icon: Int, size: Int, onClick: () -> Unit) =
        ImageButton(context).apply {
            setImageResource(icon)
            layoutParams = LinearLayout.LayoutParams(size, size)
            setOnClickListener { onClick() }
        }

    private companion object {
        const val KEY_RECORD_MODE = "BaseMapController.recordMode"
        const val KEY_TRACK_MAP = "BaseMapController.isTrackMap"
        const val FOCUS_ZOOM = 15f
        val GEOFENCE_COLOR = Color.rgb(0, 150, 136)
        val TRACE_COLOR = Color.rgb(230, 120, 0)
    }
}
