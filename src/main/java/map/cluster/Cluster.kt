package map.cluster

import entities.TrackMapEventMarker

/**
 * Items shown as one map marker at the position of the item the cluster was built around.
 */
data class Cluster<T : ClusterItem>(
    val latitude: Double,
    val longitude: Double,
    val items: MutableList<T>
) {
    /**
     * The track event markers among the items.
     */
    val markers: List<TrackMapEventMarker>
        get() = items.filterIsInstance<TrackMapEventMarker>()
}
