/*
 * Converts between TrackPointEntity rows and TrackPoint values in both directions, and maps
 * collections element by element. An entity's flat position columns become a PositionData only
 * when both coordinates are present. In the other direction, each column is copied from the
 * point's data, or set to null when there is no data. TrackRepository applies these conversions on
 * every read and write.
 */
package app.track2

import com.jalberix.bravaro.data.model.PositionData
import app.tracks.TrackPoint

fun Collection<TrackPointEntity>.toTrackPoints() =
    map { entity -> entity.toTrackPoint() }

fun TrackPointEntity.toTrackPoint(): TrackPoint {
    val position =
        if (latitude != null && longitude != null) {
            // Once latitude and longitude are present, altitude, speed, course and satellite count
            // must be too, or the !! throws NullPointerException. flag is narrowed from Long with
            // toInt.
            PositionData(
                latitude = latitude,
                longitude = longitude,
                altitude = altitude!!,
                speed = speed!!,
                course = course!!,
                satellites = satellitesCount!!,
                time = time,
                flag = flag?.toInt(),
            )
        } else {
            // A point with no coordinates keeps its time, address and maps but has no position.
            null
        }
    return TrackPoint(
        indexId = indexId,
        unitId = unitId,
        time = time,
        data = position,
        address = address,
        parameters = parameters,
        sensors = sensors,
    )
}

fun Collection<TrackPoint>.toEntities() =
    map { trackPoint -> trackPoint.toEntity() }

/**
 * Any position field missing from data, or all of them when data is null, is stored as null; flag
 * is widened back with toLong.
 */
fun TrackPoint.toEntity() =
    TrackPointEntity(
        indexId = indexId,
        unitId = unitId,
        latitude = data?.latitude,
        longitude = data?.longitude,
        altitude = data?.altitude,
        speed = data?.speed,
        course = data?.course,
        satellitesCount = data?.satellites,
        time = time,
        flag = data?.flag?.toLong(),
        address = address,
        parameters = parameters,
        sensors = sensors,
    )
