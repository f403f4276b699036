/*
 * Builds a UnitForInfo from the info sections, the unit, its state and an optional hardware field.
 * withUnitId must be called first. run then asks the position repository to request positions
 * before it reads the state and the unit.
 */
package app.interactor

import app.repository.PositionRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.UnitForInfo
import result.AssignmentResult
import ui.RemoteException

class GetUnitInfo(
    private val eventsRepository: PositionRepository,
    private val sessionRepository: SessionRepository,
    private val itemRepository: UnitRepository
) :
    BaseUseCase<UnitForInfo>() {

    private var unitId: Long? = null
    private var includeDetails: Boolean = false

    @Throws(RemoteException::class)
    override suspend fun run(): Resource<AssignmentResult, UnitForInfo> {
        val infoSections = sessionRepository.getInfoSections()
        // unitId is force-unwrapped here and below, so run throws NullPointerException without a
        // prior withUnitId call. includeDetails stays false until it is set.
        eventsRepository.requestPositions(unitId!!, includeDetails)
        val unitState = itemRepository.getUnitState(unitId!!)
        val unit = itemRepository.getUnit(unitId!!)
        // Any failure while fetching the field, including a null hardware value tripping the !!,
        // gives a null field instead of failing the whole result.
        val field = try {
            itemRepository.getUnitField(
                unit.hardware!!,
                sessionRepository.getSessionToken()
            )
        } catch (e: Exception) {
            null
        }

        return ResultWrapper.success(
            UnitForInfo(
                infoSections,
                unit,
                unitState,
                field
            )
        )
    }

    /**
     * Stores the target unit and the detail flag on this instance and returns it for chaining.
     */
    fun withUnitId(unitId: Long, includeDetails: Boolean): GetUnitInfo {
        this.unitId = unitId
        this.includeDetails = includeDetails
        return this
    }
}
