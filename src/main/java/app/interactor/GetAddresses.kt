/*
 * Looks up addresses for a position and a distance measure string and exposes the single result as
 * a flow run on the IO dispatcher.
 */
package app.interactor

import app.repository.AddressRepository
import core.BaseUseCase
import core.ResultWrapper
import core.Resource2
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.Position
import kotlinx.coroutines.Dispatchers
import result.AssignmentResult
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class GetAddresses(private val gisRepository: AddressRepository
): BaseUseCase<List<Address>>() {

    /**
     * Each collection runs the lookup again, because the work sits inside the flow builder.
     */
    operator fun invoke(position: Position, distanceMeasureForAddressString: String) = flow {
        emit (queryAddresses(position, distanceMeasureForAddressString))
    }.flowOn(Dispatchers.IO)

    private fun queryAddresses(position: Position, distanceMeasure: String):
            Resource2<AssignmentResult, List<Address>> {
        // Outcomes: a non-empty list is success, null or empty is Expired, and any thrown
        // Exception is printed and becomes NoInput.
        try {
            val addresses = gisRepository.getAddress(position, distanceMeasure)
            return if (addresses.isNullOrEmpty()) {
                ResultWrapper.failure(AssignmentResult.Expired)
            } else ResultWrapper.success(addresses)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ResultWrapper.failure(AssignmentResult.NoInput)
    }
}
