package mapobjects

import app.map.objects.GeoPoint

/**
 * The part of the map between a south-west and a north-east corner.
 */
data class MapRegion(val southwest: GeoPoint, val northeast: GeoPoint)
