package dashboard

import app.repository.GeoFenceRepository
import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * The geofences of the session's resources, each with the stored units (and their states) that
 * lie inside it. Units without a stored state are left out.
 */
class GetDashboardGeoFences(
    private val geoFenceRepository: GeoFenceRepository,
    private val unitRepository: UnitRepository
) : BaseUseCase<Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>>() {

    override suspend fun run(): Resource<AssignmentResult, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>> {
        val states = unitRepository.getUnitStates()
        val units = unitRepository.getUnits().map { it to states[it.id] }
        val geoFenceIds = geoFenceRepository.getGeoFences().map { it.id.toString() }
        return ResultWrapper.success(
            geoFenceRepository.matchUnitsToGeoFences(units, geoFenceIds).mapValues { (_, inside) ->
                inside.mapNotNull { (unit, state) -> state?.let { unit to it } }
            }
        )
    }
}
