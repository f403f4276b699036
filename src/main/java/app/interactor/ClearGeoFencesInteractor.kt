package app.interactor

import app.core.BaseUseCase
import app.core.Resource
import app.core.ResultWrapper
import app.repository.GeoFenceRepository
import result.AssignmentResult

class ClearGeoFencesInteractor(
    private val geoFenceRepository: GeoFenceRepository
) : BaseUseCase<Unit>() {

    /**
     * Success follows only once clearGeoFences returns; its exceptions propagate unchanged.
     */
    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        geoFenceRepository.clearGeoFences()
        return ResultWrapper.success(Unit)
    }
}
