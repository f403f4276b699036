package mapobjects

import app.map.objects.GeoPoint

/**
 * A line on the map through the given points, drawn in the given colour.
 */
class Track(val points: List<GeoPoint>, val color: Int)
