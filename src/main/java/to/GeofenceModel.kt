package to

/**
 * A geofence as a list row shows it.
 */
data class GeofenceModel(val id: Long, val name: String = "", val resourceId: Long = 0, val iconUrl: String? = null)
