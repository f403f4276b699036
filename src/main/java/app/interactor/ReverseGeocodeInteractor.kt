/*
 * Looks up an address name for the coordinates given to setCoordinates, which must be called first
 * or the non-null assertions throw. A found name becomes a success result; a null result becomes
 * an error carrying AssignmentResult.Expired.
 */
package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.AddressRepository
import result.AssignmentResult

class ReverseGeocodeInteractor(
    private val gisRepository: AddressRepository
) : BaseUseCase<String>() {
    private var latitude: Double? = null
    private var longitude: Double? = null

    override suspend fun execute(): Resource<AssignmentResult, String> {
        return gisRepository.getAddressName(latitude!!, longitude!!)?.let { ResultWrapper.success(it) }
            ?: ResultWrapper.error(AssignmentResult.Expired)
    }

    fun setCoordinates(lat: Double, lng: Double) = apply {
        latitude = lat
        longitude = lng
    }
}
