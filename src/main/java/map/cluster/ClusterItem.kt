package map.cluster

/**
 * Something with a place that ClusterTrackManager can group.
 */
interface ClusterItem {

    val latitude: Double

    val longitude: Double

    val point: LatLng2D
        get() = LatLng2D.fromLatLng(latitude, longitude)
}
