/*
 * Contract for turning single cluster items and whole clusters into marker bitmaps.
 */
package map.cluster

import android.graphics.Bitmap

interface ClusterIconGenerator<T : ClusterItem> {

    fun getItemIcon(clusterItem: T): Bitmap

    fun getClusterIcon(cluster: Cluster<T>): Bitmap
}
