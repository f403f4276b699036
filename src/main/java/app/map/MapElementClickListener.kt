package app.map

/**
 * Told about a tap on a map element: a map.cluster.Cluster of several event markers, or a single
 * entities.TrackMapEventMarker.
 */
interface MapElementClickListener {

    fun onMapElementClick(element: Any?)
}
