/*
 * Builds a one-shot flow that emits the geofences near a position and runs on the IO dispatcher.
 * Stored nearby addresses are turned into GeoFence name and color pairs. When there are none, the
 * position is saved with the ids of all resources, and an error is emitted instead.
 */
package app.interactor

import app.repository.GeoFenceRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.GeoFence
import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import result.AssignmentResult

class GetGeoFences(private val geoFenceRepository: GeoFenceRepository, private val itemRepository: UnitRepository) :
    BaseUseCase<List<GeoFence>>() {

    fun streamGeoFences(position: Position): Flow<Resource<AssignmentResult, List<GeoFence>>> =
        flow { emit(geoFencesFor(position)) }.flowOn(Dispatchers.IO)

    private fun geoFencesFor(position: Position): Resource<AssignmentResult, List<GeoFence>> {
        try {
            // A null lookup and an empty list both reach the run block. The also block returns
            // early on a non-empty list, so the elvis branch runs only in those two cases.
            geoFenceRepository.getNearbyAddresses(position)?.map { GeoFence(it.name, it.color) }
                ?.takeIf { it.isNotEmpty() }?.also { return ResultWrapper.success(it) }
                ?: run {
                    // Resource ids are stored as strings with the position, and the caller gets
                    // Disabled rather than an empty success.
                    geoFenceRepository.saveNearbyAddresses(position, itemRepository.getResources().map {
                        it
                            .id.toString()
                    })
                    return ResultWrapper.error(AssignmentResult.Disabled)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception from the lookup, the resource fetch or the save is printed and
            // reported as NoInput.
            return ResultWrapper.error(AssignmentResult.NoInput)
        }
    }
}
