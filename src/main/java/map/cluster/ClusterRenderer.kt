package map.cluster

import app.map.MapClickListener
import app.map.MapView
import entities.TrackMapEventMarker
import mapobjects.MapMarker

/**
 * Shows clusters of track event markers on a MapView: a cluster of one as the item's own marker, a
 * larger cluster as one marker with a count badge. A cluster that is already shown keeps its marker
 * from one clustering pass to the next. Clusters are added from several coroutines at once, so the
 * shown set is guarded.
 */
class ClusterRenderer(private val mapView: MapView) {

    private var clickListener: ClusterTrackManager.ClusterClickListener<TrackMapEventMarker>? = null
    private var iconGenerator: ClusterIconGenerator<TrackMapEventMarker>? = null
    private val shownClusters = LinkedHashMap<Cluster<TrackMapEventMarker>, TrackMapEventMarker>()

    /**
     * Also makes the map report marker taps here: a tap on a single item's marker goes to
     * onClusterItemClick, a tap on a cluster's marker to onClusterClick.
     */
    fun setClickListener(listener: ClusterTrackManager.ClusterClickListener<TrackMapEventMarker>) {
        clickListener = listener
        mapView.setClickListener(object : MapClickListener {
            override fun onClick(marker: MapMarker) {
                val cluster = synchronized(shownClusters) {
                    shownClusters.entries.firstOrNull { it.value === marker }?.key
                } ?: return
                if (cluster.items.size == 1) {
                    clickListener?.onClusterItemClick(cluster.items[0])
                } else {
                    clickListener?.onClusterClick(cluster)
                }
            }
        })
    }

    fun setIconGenerator(iconGenerator: ClusterIconGenerator<TrackMapEventMarker>) {
        this.iconGenerator = iconGenerator
    }

    /**
     * Gives the shown clusters that the new clusters no longer hold.
     */
    fun prepare(clusters: List<Cluster<TrackMapEventMarker>>): List<Cluster<TrackMapEventMarker>> {
        val next = clusters.toHashSet()
        return synchronized(shownClusters) { shownClusters.keys.filter { it !in next } }
    }

    /**
     * Takes the given clusters off the map.
     */
    fun render(staleClusters: List<Cluster<TrackMapEventMarker>>) {
        staleClusters.forEach { cluster ->
            synchronized(shownClusters) { shownClusters.remove(cluster) }?.let(mapView::removeMarker)
        }
    }

    /**
     * Gives the clusters that are not on the map yet.
     */
    fun clustersOf(clusters: List<Cluster<TrackMapEventMarker>>): List<Cluster<TrackMapEventMarker>> =
        synchronized(shownClusters) { clusters.filter { it !in shownClusters } }

    fun addCluster(cluster: Cluster<TrackMapEventMarker>) {
        val single = cluster.items.singleOrNull()
        val marker = single ?: mapView.createMarkerAt(cluster.latitude, cluster.longitude)
        iconGenerator?.let { generator ->
            val icon = if (single != null) generator.getItemIcon(single) else generator.getClusterIcon(cluster)
            mapView.setMarkerIcon(marker, icon)
        }
        // Two passes may add the same cluster at once: only the first one shows it.
        synchronized(shownClusters) {
            if (cluster in shownClusters) return
            shownClusters[cluster] = marker
        }
        mapView.addMarker(marker)
    }
}
