package mapobjects

/**
 * A camera position: the centre in degrees and the zoom level.
 */
data class MapPosition(val latitude: Double, val longitude: Double, val zoom: Float)
