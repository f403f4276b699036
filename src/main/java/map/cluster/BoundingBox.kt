package map.cluster

/**
 * An axis-aligned box on the unit square; edges count as inside.
 */
data class BoundingBox(val minX: Double, val maxX: Double, val minY: Double, val maxY: Double) {

    fun contains(point: LatLng2D): Boolean =
        point.x in minX..maxX && point.y in minY..maxY

    fun intersects(other: BoundingBox): Boolean =
        minX <= other.maxX && other.minX <= maxX && minY <= other.maxY && other.minY <= maxY
}
