/*
 * Groups map items into clusters for the current zoom and passes them to a ClusterRenderer, doing
 * the work on background coroutines. New items go into a QuadTree spanning the unit square through
 * a cancellable rebuild job, which then calls recluster. A recluster pass waits 300 ms, cancels
 * the add jobs of the previous pass, computes clusters while holding the tree's lock, renders them
 * and then starts one job per cluster to add it to the map. The tree, the pending-job map and the
 * rebuild job are each guarded by their own lock.
 */
package map.cluster

import app.map.MapView
import entities.TrackMapEventMarker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.math.pow

class ClusterTrackManager<T : ClusterItem>(mapView: MapView?) {

    /**
     * At this zoom and above, createClusters gives every item its own cluster.
     */
    private val maxClusterZoom = 20
    private val quadTree = QuadTree<T>(0.0, 1.0, 0.0, 1.0)
    private val renderer = ClusterRenderer(mapView!!)
    /**
     * Add jobs of the latest pass, keyed by the cluster's index in that pass; an entry becomes
     * null when its job finishes while still registered.
     */
    private val pendingJobs = LinkedHashMap<Int, Job?>()
    private val clusteringEnabled = true
    /**
     * Converted in createClusters to unit-square units as clusterSizeDp / 2^zoom / 256.
     */
    private val clusterSizeDp = 72

    private var map: MapView? = mapView
    private var clusterJob: Job? = null
    private var lastUpdateTime: Long = 0
    private var quadTreeJob: Job? = null

    fun setClickListener(listener: ClusterClickListener<TrackMapEventMarker>) {
        renderer.setClickListener(listener)
    }

    fun setIconGenerator(iconGenerator: ClusterIconGenerator<TrackMapEventMarker>) {
        renderer.setIconGenerator(iconGenerator)
    }

    /**
     * Returns at once; the tree rebuild and the following recluster run on a background coroutine.
     */
    fun setClusterItems(clusterItems: List<T>) {
        lastUpdateTime = System.currentTimeMillis()
        buildQuadTree(clusterItems)
    }

    fun recluster() {
        // A pass that is already pending or running absorbs this call, so a burst of calls leads
        // to one pass.
        if (clusterJob?.isActive == true) return

        clusterJob = GlobalScope.launch(Dispatchers.Default) {
            // The zoom is read after this wait, so the pass uses the zoom level current at that
            // point.
            delay(300)
            map?.let {
                cancelJobs()
                // Holding the quadTree lock keeps a rebuild from clearing or refilling the tree
                // while clusters are computed.
                val clusters = synchronized(quadTree) { createClusters(it.getZoomLevel()) } as List<Cluster<TrackMapEventMarker>>
                updateRenderer(clusters)
                addClustersIfNeeded(clusters)
            }
        }
    }

    private fun addClustersIfNeeded(clusters: List<Cluster<TrackMapEventMarker>>) {
        // Each cluster is added to the map in its own job, tracked by its index until it finishes
        renderer.clustersOf(clusters).forEachIndexed { index, cluster ->
            val job = GlobalScope.launch(Dispatchers.Default) {
                map?.let {
                    try {
                        renderer.addCluster(cluster)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A job clears only its own slot; if a newer pass has already stored another job
                // under the same index, that entry stays.
                synchronized(pendingJobs) {
                    if (pendingJobs[index] === coroutineContext[Job]) pendingJobs[index] = null
                }
            }

            // Registration happens after launch, so a job that finishes first leaves its finished
            // Job here, and cancelling it later has no effect.
            synchronized(pendingJobs) { pendingJobs[index] = job }
        }
    }

    /**
     * Rebuilds the quad tree from the given items and then reclusters.
     */
    private fun buildQuadTree(items: List<T>) {
        synchronized(this) {
            // Starting a rebuild cancels the previous one; the swap runs under this instance's
            // lock so concurrent callers can't both keep a job.
            quadTreeJob?.cancel()
            quadTreeJob = GlobalScope.launch(Dispatchers.Default) {
                synchronized(quadTree) {
                    // Cancellation is checked only here: a rebuild cancelled before it gets the
                    // tree lock leaves the tree alone, while one past this check clears and
                    // refills it to the end.
                    if (!isActive) return@launch
                    quadTree.clear()
                    items.forEach { item -> quadTree.insert(item) }
                }
                recluster()
                synchronized(this@ClusterTrackManager) {
                    // Clears the field only if no newer rebuild has replaced it meanwhile.
                    if (quadTreeJob === coroutineContext[Job]) quadTreeJob = null
                }
            }
        }
    }

    private fun cancelJobs() {
        synchronized(pendingJobs) {
            pendingJobs.forEach { entry -> entry.value?.cancel() }
            pendingJobs.clear()
        }
    }

    /**
     * Square of side size centred on point, e.g. point (0.5, 0.5) and size 0.2 give x and y from
     * 0.4 to 0.6.
     */
    private fun boundsAround(point: LatLng2D, size: Double): BoundingBox {
        val halfSize = size / 2
        return BoundingBox(
            point.x - halfSize,
            point.x + halfSize,
            point.y - halfSize,
            point.y + halfSize
        )
    }

    /**
     * Skips the square root; the ordering of distances is unchanged, and ordering is all
     * createClusters compares.
     */
    private fun squaredDistance(a: LatLng2D, b: LatLng2D): Double {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y)
    }

    private fun createClusters(zoom: Float): List<Cluster<T>> {
        val clusters = mutableListOf<Cluster<T>>()
        val clusterItems = quadTree.search(BoundingBox(0.0, 1.0, 0.0, 1.0))

        if (zoom < maxClusterZoom && clusteringEnabled) {
            val clusterItemsList = ArrayList(clusterItems)
            // Zoom is truncated to an integer and each level halves the square: zoom 0 gives 72 /
            // 256 = 0.28125, zoom 10 gives 72 / 1024 / 256 ≈ 0.000275.
            val cellSize = clusterSizeDp / 2.0.pow(zoom.toInt()) / 256.0
            val clustered = HashSet<T>()
            val distances = HashMap<T, Double>()
            val owners = HashMap<T, Cluster<T>>()

            for (item in clusterItemsList) {
                if (clustered.contains(item)) continue

                val searchBounds = boundsAround(item.point, cellSize)
                val clusterCandidates = quadTree.search(searchBounds)

                // With one item in the square it forms its own cluster at distance 0, so a later
                // cluster can take it only if centred on exactly the same point.
                if (clusterCandidates.size == 1) {
                    val cluster = Cluster<T>(
                        item.latitude,
                        item.longitude,
                        mutableListOf(item)
                    )
                    clusters.add(cluster)
                    clustered.add(item)
                    distances[item] = 0.0
                } else if (clusterCandidates.isNotEmpty()) {
                    val cluster = Cluster<T>(
                        item.latitude,
                        item.longitude,
                        ArrayList()
                    )
                    clusters.add(cluster)

                    // Each candidate ends up with the nearest cluster centre seen so far, and a
                    // tie goes to the newer cluster. Example: a candidate at squared distance 4e-8
                    // from an earlier centre and 1e-8 from this item moves here, which may leave
                    // the earlier cluster with fewer items or none.
                    for (candidate in clusterCandidates) {
                        val oldDistance = distances[candidate]
                        val newDistance = squaredDistance(candidate.point, item.point)

                        if (oldDistance != null) {
                            if (oldDistance < newDistance)
                                continue

                            owners[candidate]?.items?.remove(candidate)
                        }

                        distances[candidate] = newDistance
                        cluster.items.add(candidate)
                        owners[candidate] = cluster
                    }

                    // All candidates count as clustered, including those kept by a nearer earlier
                    // cluster, so none of them starts a cluster of its own.
                    clustered.addAll(clusterCandidates)
                }
            }
        } else {
            for (item in clusterItems) {
                val cluster = Cluster<T>(
                    item.latitude,
                    item.longitude,
                    mutableListOf(item)
                )
                clusters.add(cluster)
            }
        }

        return clusters
    }

    private fun updateRenderer(clusters: List<Cluster<TrackMapEventMarker>>) {
        renderer.render(renderer.prepare(clusters))
    }

    interface ClusterClickListener<T : ClusterItem> {

        fun onClusterItemClick(item: T): Boolean

        fun onClusterClick(cluster: Cluster<T>): Boolean

    }

}
