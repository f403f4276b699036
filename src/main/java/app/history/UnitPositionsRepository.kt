package app.history

import app.repository.PositionRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.Position

/**
 * The positions of one unit: requestPositions names the unit, getPositions loads its positions
 * in an interval (s), at most limit of them (messages/load_interval). Nothing is loaded before a
 * unit is named.
 */
class UnitPositionsRepository(
    private val unitRepository: UnitRepository,
    private val sessionRepository: SessionRepository
) : PositionRepository {

    @Volatile
    private var unitId: Long? = null

    override fun requestPositions(deletePoint: Long, continueAnyway: Boolean) {
        unitId = deletePoint
    }

    /** Called as getPositions(from, to, limit). */
    override fun getPositions(deletePoint: Long, startTime: Long, currentSpeed: Long): List<Position> {
        val unit = unitId ?: return emptyList()
        return unitRepository.getUnitPositions(sessionRepository.getSessionToken(), unit, deletePoint, startTime).take(currentSpeed.toInt())
    }
}
