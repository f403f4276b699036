/*
 * Declares a request call, which may throw ServiceException and returns nothing, and a separate
 * Position-list read.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.Position
import ui.ServiceException

interface PositionRepository {
    @Throws(ServiceException::class)
    fun requestPositions(deletePoint: Long, continueAnyway: Boolean)
    fun getPositions(deletePoint: Long, startTime: Long, currentSpeed: Long): List<Position>
}
