package app.mappers

import com.jalberix.bravaro.domain.entities.Location
import com.jalberix.bravaro.domain.entities.Position

/** A point of a track as the unit's position on the map: coordinates, time, speed and course. */
fun Position.toUnitLocation(): Position = Position(latitude, longitude, time, speed, course)

/** A track's end point as a unit position. */
fun Location.toUnitPosition(): Position = Position(latitude, longitude, time)
