/*
 * One stored track point: indexId, unitId and time are required, while every position field, the
 * address and both maps may be null.
 */
package app.track2

data class TrackPointEntity(
    val indexId: Long,
    val unitId: Long,
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?,
    val speed: Int?,
    val course: Int?,
    val satellitesCount: Int?,
    val time: Long,
    val flag: Long?,
    val address: String?,
    val parameters: Map<String, String>?,
    val sensors: Map<Long, Pair<String, String>>?,
)
