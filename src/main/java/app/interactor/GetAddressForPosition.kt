/*
 * Resolves a position into addresses, preferring geofence names when the current user's settings
 * ask for that and the caller did not set skipGeofence. withPosition must run first; without it
 * execute fails with NoInput. A named first geofence result is returned as is; otherwise the
 * address lookup is used, and its null result maps to Expired.
 */
package app.interactor

import app.repository.AddressRepository
import app.repository.GeoFenceRepository
import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position
import result.AssignmentResult

class GetAddressForPosition(private val gisRepository: AddressRepository,
                            private val geoFenceRepository: GeoFenceRepository,
                            private val itemRepository: UnitRepository,
                            private val sessionRepository: SessionRepository
): BaseUseCase<List<Address>>() {

    private var position: Position? = null
    private var skipGeofence: Boolean = false

    fun withPosition(position: Position, skipGeofence: Boolean) = apply {
        this.position = position
        this.skipGeofence = skipGeofence
    }

    override suspend fun execute(): Resource2<AssignmentResult, List<Address>> {
        val pos = this.position ?: return ResultWrapper.failure(AssignmentResult.NoInput)

        val currentUser = sessionRepository.getCurrentUser()

        if (currentUser.settings.isUseGeofencesInsteadAddress && !skipGeofence) {
            var addresses = geoFenceRepository.getNearbyAddresses(pos)
            // Null or empty geofence results end in a Disabled failure, after a point query over
            // the ids of all resources, converted to strings.
            if (addresses.isNullOrEmpty()) {

                val itemsFilteredList = itemRepository
                    .getResources()
                    .map { it.id.toString() }
                geoFenceRepository.getGeoFencesByPoint(pos, itemsFilteredList)
                return ResultWrapper.failure(AssignmentResult.Disabled)
            } else {
                // Only the first entry's name is checked: an empty name sends the whole request to
                // the address lookup instead.
                if (addresses[0].name.isEmpty()) {
                    addresses = lookupAddresses(pos)
                    return addresses?.let {
                        ResultWrapper.success(it)
                    } ?: run {
                        ResultWrapper.failure(AssignmentResult.Expired)
                    }

                } else {
                    return ResultWrapper.success(addresses)
                }
            }
        } else {
            val addresses = lookupAddresses(pos)
            return addresses?.let {
                ResultWrapper.success(it)
            } ?: run {
                ResultWrapper.failure(AssignmentResult.Expired)
            }
        }
    }

    /**
     * Thin wrapper around the address repository; a null return here is what execute turns into
     * Expired.
     */
    private fun lookupAddresses(position: Position): List<Address>? {
        return gisRepository.getAddress(position)
    }
}
