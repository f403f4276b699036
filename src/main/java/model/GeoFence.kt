package model

import java.io.Serializable

/**
 * A geofence as the geofence list shows it: its icon URL, if it has one, or the bundled iconRes.
 */
data class GeoFence(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val icon: String?,
    val iconRes: Int
) : Serializable
