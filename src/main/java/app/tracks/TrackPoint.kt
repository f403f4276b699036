package app.tracks

import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.domain.entities.Position

/**
 * One message of a built track: its index in the track (the key of the point cache), the unit, the
 * message time (s), its position when the message has one, the address and the message
 * parameters and sensor values.
 */
data class TrackPoint(
    val indexId: Long,
    val unitId: Long,
    val time: Long,
    val data: PositionData?,
    val address: String? = null,
    val parameters: Map<String, String>? = null,
    val sensors: Map<Long, Pair<String, String>>? = null,
) {
    val timeSec: Long
        get() = time

    val timeMs: Long
        get() = time * 1000

    val position: Position?
        get() = data?.let { Position(it.latitude, it.longitude, time, it.speed, it.course, it.altitude, it.satellites) }
}
