package map.cluster

import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.sin

/**
 * A point on the unit square that latitude and longitude project to (Mercator: x grows east, y
 * grows south, the whole world spans 0..1 on both axes).
 */
data class LatLng2D(val x: Double, val y: Double) {

    companion object {
        fun fromLatLng(latitude: Double, longitude: Double): LatLng2D {
            val sinLatitude = sin(Math.toRadians(latitude))
            val y = 0.5 * ln((1 + sinLatitude) / (1 - sinLatitude)) / -(2 * PI) + 0.5
            return LatLng2D(longitude / 360 + 0.5, y)
        }
    }
}
