// Stand-in for the map renderer: the app holds no map library, and app.map.MapView has no other
// implementation. This is not a map engine: no tiles, no projection, no gestures but taps. It keeps
// the camera, markers, tracks and geofences it is given, draws them as plain shapes (dots or the
// marker's icon, titles as labels, polylines, circles and polygons) on a plain background, converts
// between screen and geo points linearly from the camera (centre + zoom) and reports taps on
// markers. It keeps the map type, traffic and map settings it is told: the map type's name (and
// traffic) is written on the map, and with unit grouping on, near unit markers are drawn as one.
package standin.map

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import app.accounts.AccountScreen
import app.map.CameraMode
import app.map.MapClickListener
import app.map.MapLayer
import app.map.MapLayers
import app.map.MapOptions
import app.map.MapOverlay
import app.map.MapSettings
import app.map.MapType
import app.map.MapUiEvent
import app.map.MapView
import app.map.objects.GeoPoint
import app.mapview.MapTypes
import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import entities.TrackMapEventMarker
import mapobjects.MapMarker
import mapobjects.MapPosition
import mapobjects.MapRegion
import mapobjects.Track
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow

/**
 * The world is 256 dp wide at zoom 0 and doubles with each zoom level, over 360 degrees of
 * longitude and, linearly, 360 degrees of latitude. Everything it keeps is guarded by one lock, as
 * markers are added from background coroutines.
 */
class PlainMapView(context: Context) : View(context), MapView {

    private val lock = Any()
    private val density = resources.displayMetrics.density
    private val tapRadius = 24 * density

    private var centerLatitude = 0.0
    private var centerLongitude = 0.0
    private var zoom = 2f
    private val cameraPadding = Rect()

    private val markers = ArrayList<MapMarker>()
    private val unitMarkers = HashSet<MapMarker>()
    private val tracks = LinkedHashMap<Track, Boolean>()
    private val geofences = LinkedHashMap<GeoFenceDetails, Pair<Int, Int>>()
    private var clickListener: MapClickListener? = null
    private var message: String? = null

    private var settings = MapSettings()
    var mapType: MapType? = null
        private set
    private var mapLayer: MapLayer? = null
    private var mapOverlay: MapOverlay? = null
    private var mapOptions: MapOptions? = null
    private var cameraMode: CameraMode? = null
    private var uiEvent: MapUiEvent? = null
    private var screen: AccountScreen? = null
    private var zoomEnabled = true
    private var compassVisible = false
    private var trafficEnabled = false

    private var downX = 0f
    private var downY = 0f

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 14 * density
    }

    /** Pixels per degree at the current zoom. */
    private val scale: Double
        get() = 256.0 * density * 2.0.pow(zoom.toDouble()) / 360.0

    private val centerX: Float
        get() = cameraPadding.left + (width - cameraPadding.left - cameraPadding.right) / 2f

    private val centerY: Float
        get() = cameraPadding.top + (height - cameraPadding.top - cameraPadding.bottom) / 2f

    override fun getCameraPosition(): MapPosition = synchronized(lock) {
        MapPosition(centerLatitude, centerLongitude, zoom)
    }

    override fun setCameraMode(mode: CameraMode) {
        cameraMode = mode
    }

    override fun getVisibleRegion(): MapRegion {
        val southwest = geoPointAt(0f, height.toFloat())
        val northeast = geoPointAt(width.toFloat(), 0f)
        return MapRegion(southwest, northeast)
    }

    override fun getZoomLevel(): Float = zoom

    override fun moveCamera(position: MapPosition) {
        synchronized(lock) {
            centerLatitude = position.latitude
            centerLongitude = position.longitude
            zoom = position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        }
        postInvalidate()
    }

    /**
     * Moves the camera centre to the point now shown at the given screen pixel.
     */
    override fun scrollTo(x: Int, y: Int) {
        // Unlike View.scrollTo, this never calls super, so the view's own scrollX and scrollY stay
        // unchanged; only the camera moves.
        val target = geoPointAt(x.toFloat(), y.toFloat())
        moveCamera(MapPosition(target.latitude, target.longitude, zoom))
    }

    override fun setZoom(zoom: Float) {
        moveCamera(MapPosition(centerLatitude, centerLongitude, zoom))
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int, animate: Boolean) {
        cameraPadding.set(left, top, right, bottom)
        postInvalidate()
    }

    override fun getSettings(): MapSettings = settings

    override fun setMapSettings(settings: MapSettings) {
        this.settings = settings
        postInvalidate()
    }

    override fun setMapType(type: MapType) {
        mapType = type
        postInvalidate()
    }

    override fun applyMapType(type: MapType) {
        mapType = type
    }

    override fun setZoomEnabled(enabled: Boolean) {
        zoomEnabled = enabled
    }

    override fun setCompassVisible(visible: Boolean) {
        compassVisible = visible
    }

    override fun setTrafficEnabled(enabled: Boolean) {
        trafficEnabled = enabled
        postInvalidate()
    }

    override fun setMapOptions(options: MapOptions) {
        mapOptions = options
    }

    override fun clearMap() {
        synchronized(lock) {
            markers.clear()
            unitMarkers.clear()
            tracks.clear()
            geofences.clear()
        }
        postInvalidate()
    }

    override fun clearMarkers() = changeMarkers {
        markers.clear()
        unitMarkers.clear()
    }

    override fun addMarker(marker: TrackMapEventMarker) = changeMarkers { if (marker !in markers) markers.add(marker) }

    override fun removeMarker(marker: TrackMapEventMarker) = changeMarkers { markers.remove(marker) }

    /**
     * The marker carries a blank event; it stands for a place, not for an event of its own.
     */
    override fun createMarkerAt(lat: Double, lng: Double): TrackMapEventMarker =
        TrackMapEventMarker(UnitEvent(type = 0, from = Location(lat, lng)), lat, lng)

    override fun createLatLngMarker(lat: Double, lng: Double): MapMarker = MapMarker(lat, lng)

    override fun updateMarkerLocation(marker: MapMarker, location: Location): MapMarker {
        changeMarkers {
            marker.latitude = location.latitude
            marker.longitude = location.longitude
        }
        return marker
    }

    override fun setMarkerPosition(marker: MapMarker, coordinates: Pair<Double, Double>) = changeMarkers {
        marker.latitude = coordinates.first
        marker.longitude = coordinates.second
    }

    override fun removeUnitMarker(marker: MapMarker) = changeMarkers {
        markers.remove(marker)
        unitMarkers.remove(marker)
    }

    override fun buildUnitMarker(unit: UnitEvent): TrackMapEventMarker =
        TrackMapEventMarker(unit, unit.from?.latitude ?: 0.0, unit.from?.longitude ?: 0.0)

    override fun buildLocationMarker(location: Location, icon: Bitmap): MapMarker =
        MapMarker(location.latitude, location.longitude).also { it.icon = icon }

    override fun addMarkers(markers: List<MapMarker>) = changeMarkers {
        markers.forEach { if (it !in this) add(it) }
    }

    override fun setMarkerIcon(marker: TrackMapEventMarker, icon: Bitmap) = changeMarkers { marker.icon = icon }

    override fun updateIcon(marker: MapMarker, icon: Bitmap) = changeMarkers { marker.icon = icon }

    override fun setMarkerSelected(marker: MapMarker, selected: Boolean) = changeMarkers { marker.isSelected = selected }

    override fun setMarkerVisible(marker: MapMarker, visible: Boolean) = changeMarkers { marker.isVisible = visible }

    override fun drawGeofence(geofence: GeoFenceDetails, strokeColor: Int, fillColor: Int) {
        synchronized(lock) { geofences[geofence] = strokeColor to fillColor }
        postInvalidate()
    }

    override fun removeGeofence(geofence: GeoFenceDetails) {
        synchronized(lock) { geofences.remove(geofence) }
        postInvalidate()
    }

    override fun addTrack(track: Track) {
        synchronized(lock) { tracks[track] = true }
        postInvalidate()
    }

    override fun hideTrack(track: Track) {
        synchronized(lock) { if (track in tracks) tracks[track] = false }
        postInvalidate()
    }

    override fun removeTrack(track: Track) {
        synchronized(lock) { tracks.remove(track) }
        postInvalidate()
    }

    override fun getTrackPath(unit: UnitEvent): Track =
        Track(unit.track.map { GeoPoint(it.latitude, it.longitude) }, Color.BLUE)

    override fun addPoi(unit: PlaybackUnit, visible: Boolean): MapMarker {
        val marker = MapMarker(unit.position?.latitude ?: 0.0, unit.position?.longitude ?: 0.0).also {
            it.title = unit.name
            it.isVisible = visible
        }
        changeMarkers {
            markers.add(marker)
            unitMarkers.add(marker)
        }
        return marker
    }

    override fun setLayer(layer: MapLayer) {
        mapLayer = layer
    }

    override fun setOverlay(overlay: MapOverlay) {
        mapOverlay = overlay
    }

    override fun showCluster(region: MapRegion, zoomLevel: Int) {
        moveCamera(
            MapPosition(
                (region.southwest.latitude + region.northeast.latitude) / 2,
                (region.southwest.longitude + region.northeast.longitude) / 2,
                zoomLevel.toFloat()
            )
        )
    }

    /**
     * Centres the camera on the box and takes the largest zoom at which the box fits inside the
     * padded view; a box of one point keeps the zoom.
     */
    override fun fitBounds(sw: GeoPoint, ne: GeoPoint, animate: Boolean) {
        val latitudeSpan = abs(ne.latitude - sw.latitude)
        val longitudeSpan = abs(ne.longitude - sw.longitude)
        val availableWidth = (width - cameraPadding.left - cameraPadding.right).coerceAtLeast(1)
        val availableHeight = (height - cameraPadding.top - cameraPadding.bottom).coerceAtLeast(1)
        val fitScale = min(
            if (longitudeSpan > 0) availableWidth / longitudeSpan else Double.MAX_VALUE,
            if (latitudeSpan > 0) availableHeight / latitudeSpan else Double.MAX_VALUE
        )
        val fitZoom = if (fitScale == Double.MAX_VALUE) zoom else log2(fitScale * 360.0 / (256.0 * density)).toFloat()
        moveCamera(MapPosition((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2, fitZoom))
    }

    /** The geofences drawn. */
    fun geofences(): List<GeoFenceDetails> = synchronized(lock) { geofences.keys.toList() }

    /** The titles of the units' markers. */
    fun unitTitles(): List<String?> = synchronized(lock) { unitMarkers.map { it.title } }

    /** Where the units' markers stand on the view. */
    fun unitPoints(): List<Point> = synchronized(lock) { unitMarkers.map { toScreenPoint(it.latitude, it.longitude) } }

    override fun pickPosition(screenX: Float, screenY: Float): GeoPoint? = geoPointAt(screenX, screenY)

    override fun setClickListener(listener: MapClickListener) {
        clickListener = listener
    }

    override fun showMessage(title: String, message: String) = showText("$title: $message")

    override fun showInfo(title: String, text: String) = showText("$title: $text")

    override fun toScreenPoint(lat: Double, lng: Double): Point = synchronized(lock) {
        Point(
            (centerX + (lng - centerLongitude) * scale).toInt(),
            (centerY - (lat - centerLatitude) * scale).toInt()
        )
    }

    override fun showScreen(screen: AccountScreen) {
        this.screen = screen
    }

    override fun setUiEvent(event: MapUiEvent) {
        uiEvent = event
    }

    override fun showNotification(parent: MapLayers, text: String, subtext: String, delayMs: Long, cancellable: Boolean) =
        showText("$text $subtext")

    /**
     * A tap (a touch that ends within the touch slop of where it began) on a visible marker goes to
     * the click listener; the nearest marker within 24 dp wins.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Unlike View.onTouchEvent, this never calls super, so a listener set with
        // setOnClickListener or setOnLongClickListener never fires; every event is consumed
        // whatever the view's clickable state.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (hypot(event.x - downX, event.y - downY) <= slop) {
                    markerAt(event.x, event.y)?.let { clickListener?.onClick(it) }
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(BACKGROUND)
        val shownGeofences: List<Pair<GeoFenceDetails, Pair<Int, Int>>>
        val shownTracks: List<Track>
        val shownMarkers: List<MapMarker>
        val shownUnits: Set<MapMarker>
        synchronized(lock) {
            shownGeofences = geofences.toList()
            shownTracks = tracks.filterValues { it }.keys.toList()
            shownMarkers = markers.filter { it.isVisible }
            shownUnits = unitMarkers.toSet()
        }
        shownGeofences.forEach { (geofence, colors) -> drawGeofenceShape(canvas, geofence, colors.first, colors.second) }
        shownTracks.forEach { track ->
            strokePaint.color = track.color
            canvas.drawPath(pathThrough(track.points.map { it.latitude to it.longitude }), strokePaint)
        }
        drawMarkers(canvas, shownMarkers, shownUnits)
        message?.let { canvas.drawText(it, 8 * density, textPaint.textSize + 8 * density, textPaint) }
        mapType?.let { type ->
            val caption = context.getString(MapTypes.getMapTypeName(type.code, context)) + if (trafficEnabled) ", traffic" else ""
            canvas.drawText(caption, 8 * density, cameraPadding.top + 2 * (textPaint.textSize + 8 * density), textPaint)
        }
    }

    private fun changeMarkers(change: ArrayList<MapMarker>.() -> Unit) {
        synchronized(lock) { markers.change() }
        postInvalidate()
    }

    private fun showText(text: String) {
        message = text
        postInvalidate()
    }

    private fun geoPointAt(x: Float, y: Float): GeoPoint = synchronized(lock) {
        GeoPoint(centerLatitude - (y - centerY) / scale, centerLongitude + (x - centerX) / scale)
    }

    private fun markerAt(x: Float, y: Float): MapMarker? {
        val candidates = synchronized(lock) { markers.filter { it.isVisible } }
        return candidates
            .map { it to toScreenPoint(it.latitude, it.longitude) }
            .map { (marker, point) -> marker to hypot(point.x - x, point.y - y) }
            .filter { (_, distance) -> distance <= tapRadius }
            .minByOrNull { (_, distance) -> distance }
            ?.first
    }

    /**
     * With unit grouping on, a unit marker within 48 dp of a unit marker drawn before it is left
     * out, and that one is labelled with the number of units it stands for.
     */
    private fun drawMarkers(canvas: Canvas, markers: List<MapMarker>, units: Set<MapMarker>) {
        val drawn = LinkedHashMap<MapMarker, Int>()
        markers.forEach { marker ->
            val point = toScreenPoint(marker.latitude, marker.longitude)
            val near = drawn.keys.takeIf { settings.groupUnits && marker in units }?.firstOrNull { other ->
                val otherPoint = toScreenPoint(other.latitude, other.longitude)
                other in units && hypot((otherPoint.x - point.x).toFloat(), (otherPoint.y - point.y).toFloat()) <= 48 * density
            }
            if (near != null) drawn[near] = drawn.getValue(near) + 1 else drawn[marker] = 1
        }
        drawn.forEach { (marker, count) -> drawMarker(canvas, marker, if (count > 1) count.toString() else marker.title) }
    }

    private fun drawMarker(canvas: Canvas, marker: MapMarker, label: String?) {
        val point = toScreenPoint(marker.latitude, marker.longitude)
        val icon = marker.icon
        if (icon != null) {
            canvas.drawBitmap(icon, point.x - icon.width / 2f, point.y - icon.height / 2f, null)
        } else {
            fillPaint.color = MARKER
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 6 * density, fillPaint)
        }
        if (marker.isSelected) {
            strokePaint.color = SELECTION
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), 12 * density, strokePaint)
        }
        label?.let { canvas.drawText(it, point.x + 10 * density, point.y.toFloat(), textPaint) }
    }

    /**
     * One point with a radius is a circle; several points are a polygon (a line when the radius
     * gives its width).
     */
    private fun drawGeofenceShape(canvas: Canvas, geofence: GeoFenceDetails, strokeColor: Int, fillColor: Int) {
        val points = geofence.points
        if (points.isEmpty()) return
        fillPaint.color = fillColor
        strokePaint.color = strokeColor
        if (points.size == 1) {
            val center = toScreenPoint(points[0].first, points[0].second)
            val radius = (geofence.radius / METERS_PER_DEGREE * scale).toFloat()
            canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius, fillPaint)
            canvas.drawCircle(center.x.toFloat(), center.y.toFloat(), radius, strokePaint)
        } else {
            val path = pathThrough(points).apply { close() }
            canvas.drawPath(path, fillPaint)
            canvas.drawPath(path, strokePaint)
        }
    }

    private fun pathThrough(points: List<Pair<Double, Double>>): Path = Path().apply {
        points.forEachIndexed { index, (latitude, longitude) ->
            val point = toScreenPoint(latitude, longitude)
            if (index == 0) moveTo(point.x.toFloat(), point.y.toFloat()) else lineTo(point.x.toFloat(), point.y.toFloat())
        }
    }

    private companion object {
        const val MIN_ZOOM = 0f
        const val MAX_ZOOM = 21f
        const val METERS_PER_DEGREE = 111_320.0
        val BACKGROUND = Color.rgb(236, 236, 228)
        val MARKER = Color.rgb(30, 110, 200)
        val SELECTION = Color.rgb(230, 80, 30)
    }
}
