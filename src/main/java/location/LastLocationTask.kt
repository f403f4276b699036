/*
 * Returns the repository's current location as a success, or an AssignmentResult.NoInput failure
 * when the repository holds no location.
 */
package location

import app.repository.LocationRepository
import usecase.BaseUseCase
import usecase.ResultWrapper
import result.AssignmentResult

class LastLocationTask (
    private val locationRepository: LocationRepository
) : BaseUseCase() {

    override suspend fun execute(): ResultWrapper<Any?> {

        val location = locationRepository.location

        return if (location != null) {
            ResultWrapper.success(location)
        } else {
            ResultWrapper.failure(AssignmentResult.NoInput)
        }
    }
}
