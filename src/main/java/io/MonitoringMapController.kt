/*
 * Hosts a BaseMapController in a child router and draws the monitoring units on it. The owner
 * builds items with createUnitItem, which also records each unit by id, and hands them over with
 * setItems or setClusterItems. draw() clears the unit objects and adds one per item for the
 * current tab. A tap is measured on screen and handed to the selection listener as one item or as
 * a Cluster of items. The map reference is null between onDestroyView and the next onCreateView,
 * so calls made then change only the stored state, and nothing is drawn until onMapReady.
 */
package io

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import app.map.BaseMapController
import app.map.MapClickListener
import app.map.RefreshListener
import app.map.TrackMapListener
import app.map.objects.GeoPoint
import app.map.objects.TrackBounds
import app.model.PlaybackUnit
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.poweriotsolutions.powernav.R
import map.MapListener
import map.PanelListener
import map.SelectionListener
import map.cluster.Cluster
import model.MapUnitItem
import util.dpToPx
import kotlin.math.hypot

/**
 * The map of the monitoring screen, drawn by a BaseMapController: the units as objects, tapped
 * units and groups of units near each other (clusters) going to the selection listener, the
 * selected unit, and on the unit's history tab its events.
 */
class MonitoringMapController : Controller() {

    /**
     * Every map call goes through a null check, so while there is no view these calls do nothing.
     */
    private var map: BaseMapController? = null
    private var listener: MapListener? = null
    private var selectionListener: SelectionListener? = null
    private var panelListener: PanelListener? = null
    private var refreshListener: RefreshListener? = null
    private var onTrackCentered: (() -> Unit)? = null

    /**
     * Items carry only an id and a position, so draw and showUnit look the unit up here; an item
     * whose id is missing is skipped.
     */
    private val units = mutableMapOf<Long, PlaybackUnit>()
    private var items: List<MapUnitItem> = emptyList()
    /**
     * When not empty, these win over items in draw, fitBounds and onTap.
     */
    private var clusterItems: List<MapUnitItem> = emptyList()
    /**
     * On any tab other than MAP_MONITORING, this is the only item drawn.
     */
    private var selectedUnitItem: MapUnitItem? = null
    private var selectedItem: MapUnitItem? = null
    private var selectedUnit: PlaybackUnit? = null
    private var tab = Tab.MAP_MONITORING
    private var unitsVisible = true
    /**
     * A one-shot flag: the next draw that gets past the visibility check fits the bounds and
     * clears it.
     */
    private var mapDirty = false

    /**
     * Whether the status bar over the map is drawn light: null while the map is not shown.
     */
    val isPanelVisible: Boolean?
        get() = if (map?.view != null) tab == Tab.MAP_MONITORING else null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val frame = FrameLayout(container.context).apply { id = R.id.mapContainer }
        val router = getChildRouter(frame)
        // When the view is recreated, the child router still has its root, so the existing map is
        // fetched by its tag instead of a new one being made.
        val baseMap = if (router.hasRootController()) {
            router.getControllerWithTag(TAG_MAP) as BaseMapController
        } else {
            BaseMapController(recordMode = false, isTrackMap = true).also {
                router.setRoot(RouterTransaction.with(it).tag(TAG_MAP))
            }
        }
        map = baseMap
        // The subscriber is registered anew on each onCreateView, and draw waits for onMapReady.
        baseMap.attachSubscriber(object : TrackMapListener {
            override fun onMapReady() {
                draw()
                listener?.onMapShown()
            }

            override fun onRefreshCancelled() {}
        })
        baseMap.setRefreshListener(object : RefreshListener {
            override fun onRefresh() {
                refreshListener?.onRefresh()
            }
        })
        baseMap.setOnTrackCenterClickListener { onTrackCentered?.invoke() }
        baseMap.setOnMapClickListener(object : MapClickListener {
            override fun onMapClick(latitude: Double, longitude: Double, accuracy: Int) {
                onTap(latitude, longitude)
            }
        })
        baseMap.setUnitsButtonVisible(true)
        baseMap.setMapBoundsEnabled(true)
        // The map starts busy; only setLoading(false) clears that.
        baseMap.setBusy(true)
        return frame
    }

    override fun onDestroyView(view: View) {
        map = null
        super.onDestroyView(view)
    }

    fun setListener(listener: MapListener) {
        this.listener = listener
    }

    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    fun setPanelListener(listener: PanelListener) {
        panelListener = listener
    }

    fun setRefreshListener(listener: RefreshListener) {
        refreshListener = listener
    }

    fun setOnTrackCentered(action: () -> Unit) {
        onTrackCentered = action
    }

    /**
     * The unit on the map, selected or not; null for a unit without a position.
     */
    fun createUnitItem(unit: PlaybackUnit, selected: Boolean = false): MapUnitItem? {
        // A unit without a position is neither recorded nor turned into an item.
        val position = unit.position ?: return null
        units[unit.id] = unit
        return MapUnitItem(unit.id, unit.name, null, position.latitude, position.longitude, selected)
    }

    fun setItems(items: List<MapUnitItem>) {
        // Does not redraw: the map keeps its old objects until something calls draw.
        this.items = items
    }

    fun setClusterItems(items: List<MapUnitItem>) {
        clusterItems = items
        draw()
    }

    fun clearItems() {
        items = emptyList()
        clusterItems = emptyList()
        // Removes the objects directly without draw; the units map is kept.
        map?.clearUnitObjects()
    }

    fun setUnitsVisible(visible: Boolean) {
        unitsVisible = visible
        draw()
    }

    /**
     * Draws the monitoring units again and fits them into the map.
     */
    fun refreshMonitoring() {
        draw()
        fitBounds()
    }

    fun setLoading(loading: Boolean) {
        map?.setBusy(loading)
    }

    fun setRefreshing(refreshing: Boolean) {
        // Only turns the busy state on, so ending a refresh needs setLoading(false).
        if (refreshing) map?.setBusy(true)
    }

    fun fitBounds() {
        // Fits the smallest box around the shown points, with a 36 dp margin. For example, items
        // at (10, 20) and (12, 18) give a south-west corner of (10, 18) and a north-east corner of
        // (12, 20).
        val shown = clusterItems.ifEmpty { items }
        if (shown.isEmpty()) return
        map?.moveCameraToBounds(
            TrackBounds(
                GeoPoint(shown.minOf { it.latitude }, shown.minOf { it.longitude }),
                GeoPoint(shown.maxOf { it.latitude }, shown.maxOf { it.longitude })
            ),
            dpToPx(36f)
        )
    }

    /**
     * The map is set back to the monitoring: every unit shown and fitted in.
     */
    fun resetMap() {
        map?.clearEventSelection()
        map?.showEventMarkers(emptyList())
        refreshMonitoring()
    }

    fun setTab(tab: Tab) {
        this.tab = tab
        // Units are not redrawn here; the new tab takes effect at the next draw.
        if (tab != Tab.MAP_UNIT_HISTORY) map?.showEventMarkers(emptyList())
    }

    fun currentTab(): Tab = tab

    fun selectedUnit(): PlaybackUnit? = selectedUnit

    fun setSelectedUnit(unit: PlaybackUnit?) {
        selectedUnit = unit
    }

    fun setUnit(unit: PlaybackUnit) {
        units[unit.id] = unit
    }

    fun currentUnitItem(): MapUnitItem? = selectedUnitItem

    fun setSelectedUnitItem(item: MapUnitItem?) {
        selectedUnitItem = item
    }

    /**
     * Selects the unit's object and centres the map on it.
     */
    fun showUnit(item: MapUnitItem) {
        // Returns without change when the id has no recorded unit or there is no map.
        val unit = item.id?.let(units::get) ?: return
        val mapObject = map?.addUnitObject(unit, true) ?: return
        map?.selectObject(mapObject)
        map?.centerOnObject(mapObject, true)
    }

    fun selectItem(item: MapUnitItem, showAsUnit: Boolean) {
        selectedItem = item
        // selectedItem is recorded either way; only showAsUnit moves the map.
        if (showAsUnit) showUnit(item)
    }

    fun hasSelectedItem(): Boolean = selectedItem != null

    fun resetSelection() {
        selectedItem = null
    }

    fun clearSelection() {
        selectedItem = null
        selectedUnitItem = null
        // Also clears any event selection on the map.
        map?.clearEventSelection()
    }

    /**
     * Shows one event of the unit's history on the map.
     */
    fun createEventMarker(event: UnitEvent) {
        val marker = map?.createEventMarker(event) ?: return
        map?.showEventMarkers(listOf(marker))
        map?.focusEventMarker(marker)
    }

    /**
     * Shows a speeding together with the trip it happened on.
     */
    fun createSpeedingEvent(speedingEvent: UnitEvent, parentTripEvent: UnitEvent) {
        // The trip comes first and the speeding second; a marker the map cannot create is dropped,
        // so focus falls on the speeding when it exists and on the trip otherwise.
        val markers = listOfNotNull(map?.createEventMarker(parentTripEvent), map?.createEventMarker(speedingEvent))
        map?.showEventMarkers(markers)
        markers.lastOrNull()?.let { map?.focusEventMarker(it) }
    }

    fun setEventSelected(selected: Boolean) {
        // Passing true changes nothing here.
        if (!selected) map?.clearEventSelection()
    }

    fun setMapPadding(top: Int, bottom: Int) {
        // Horizontal padding stays 0.
        map?.setPadding(0, top, 0, bottom)
    }

    fun setInitialMapPadding(top: Int, bottom: Int) {
        setMapPadding(top, bottom)
        // Fits after the padding is set, so the box is fitted into the area left free.
        fitBounds()
    }

    /**
     * The sheet moved: the map is fitted again at the next draw.
     */
    fun setMapDirty(dirty: Boolean) {
        mapDirty = dirty
    }

    fun onCloseRequested() {
        panelListener?.onCloseRequested()
    }

    private fun draw() {
        val baseMap = map ?: return
        // Objects are cleared even when units are hidden, so hiding them empties the map.
        baseMap.clearUnitObjects()
        if (!unitsVisible) return
        // For example, on MAP_UNIT_INFO with selectedUnitItem null, nothing is drawn; on
        // MAP_MONITORING with three items and no cluster items, all three are drawn.
        val shown = if (tab == Tab.MAP_MONITORING) clusterItems.ifEmpty { items } else listOfNotNull(selectedUnitItem)
        shown.forEach { item -> item.id?.let(units::get)?.let { baseMap.addUnitObject(it, false) } }
        if (mapDirty) {
            mapDirty = false
            fitBounds()
        }
    }

    /**
     * A tap hands on the unit under it, or the cluster of the units within the touch distance of
     * each other there.
     */
    private fun onTap(latitude: Double, longitude: Double) {
        val baseMap = map ?: return
        val tapPoint = baseMap.toScreenPoint(latitude, longitude) ?: return
        // The hit radius is four times the system touch slop, in pixels: a slop of 8 gives 32.
        val slop = ViewConfiguration.get(view!!.context).scaledTouchSlop * 4
        // Distances are compared in screen pixels, so how many items a tap catches depends on the
        // zoom.
        val hits = clusterItems.ifEmpty { items }.filter { item ->
            baseMap.toScreenPoint(item.latitude, item.longitude)?.let {
                hypot((it.x - tapPoint.x).toDouble(), (it.y - tapPoint.y).toDouble()) <= slop
            } == true
        }
        when {
            // The cluster is anchored at the first hit's coordinates and stored before being
            // handed on; a tap with no hits does nothing.
            hits.size > 1 -> {
                val cluster = Cluster(hits[0].latitude, hits[0].longitude, hits.toMutableList())
                setSelectedCluster(cluster)
                selectionListener?.onMapSelection(cluster)
            }
            hits.size == 1 -> selectionListener?.onMapSelection(hits[0])
        }
    }

    companion object {
        private const val TAG_MAP = "MONITORING_BASE_MAP"

        /**
         * Held in the companion object, so all instances share it and it outlives their views.
         */
        private var selectedCluster: Cluster<MapUnitItem>? = null

        /**
         * The cluster whose unit list is open; null when none is.
         */
        fun setSelectedCluster(cluster: Cluster<MapUnitItem>?) {
            selectedCluster = cluster
        }

        enum class Tab { MAP_MONITORING, MAP_UNIT_HISTORY, MAP_UNIT_INFO }
    }
}
