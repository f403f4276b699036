/*
 * Asks the geofence repository to clear its geofences, then reports success with no payload;
 * execute itself catches no exception from that call.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.GeoFenceRepository
import result.AssignmentResult

class ClearGeoFencesInteractor(
    private val geoFenceRepository: GeoFenceRepository
) : BaseUseCase<Unit>() {

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        geoFenceRepository.clearGeoFences()
        return ResultWrapper.success(Unit)
    }
}
