package app.map.objects

/**
 * The box a track lies in, by its south-west and north-east corners.
 */
data class TrackBounds(val southwest: GeoPoint, val northeast: GeoPoint)
