/*
 * Two use cases read GeoFenceRepository: ViewPortHandler returns the geofences and PlaybackView
 * returns the geofence groups. Each execute makes one repository call and wraps the list with
 * ResultWrapper.success, so no failure result is built here.
 */
package geofences

import app.repository.GeoFenceRepository
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * The geofences of the user's resources.
 */
class ViewPortHandler(private val repository: GeoFenceRepository) : BaseUseCase<List<GeoFenceDomainEntity>>() {

    /**
     * Any exception from getGeoFences leaves execute as it is thrown.
     */
    override suspend fun execute(): Resource<AssignmentResult, List<GeoFenceDomainEntity>> =
        ResultWrapper.success(repository.getGeoFences())
}

/**
 * The geofence groups of the user's resources.
 */
class PlaybackView(private val repository: GeoFenceRepository) : BaseUseCase<List<GeoFencesGroup>>() {

    /**
     * The same single call, for the groups.
     */
    override suspend fun execute(): Resource<AssignmentResult, List<GeoFencesGroup>> =
        ResultWrapper.success(repository.getGeoFencesGroups())
}
