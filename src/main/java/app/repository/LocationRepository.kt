/*
 * Declares a nullable current Location plus calls that start and stop tracking.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.Location

interface LocationRepository {
    val location: Location?
    fun stopTracking()
    fun startTracking()
}
