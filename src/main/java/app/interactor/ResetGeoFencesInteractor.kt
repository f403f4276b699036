/*
 * Asks the geofence repository to refresh its geofences, then reports success with no payload once
 * that call returns.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.GeoFenceRepository
import result.AssignmentResult

class ResetGeoFencesInteractor(
    private val geoFenceRepository: GeoFenceRepository
) : BaseUseCase<Unit>() {

    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        geoFenceRepository.refreshGeoFences()
        return ResultWrapper.success(Unit)
    }
}
