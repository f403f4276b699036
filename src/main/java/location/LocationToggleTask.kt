/*
 * Starts or stops location tracking by a flag set through withEnabled, which returns the same task
 * for chaining.
 */
package location

import app.repository.LocationRepository
import usecase.BaseUseCase
import usecase.ResultWrapper

class LocationToggleTask(
    private val locationRepository: LocationRepository
) : BaseUseCase() {

    private var enabled: Boolean? = null

    override suspend fun execute(): ResultWrapper<Any?> {
        // withEnabled must run before execute, because enabled starts as null and the !! throws
        // otherwise.
        if (enabled!!) {
            locationRepository.startTracking()
        } else {
            locationRepository.stopTracking()
        }
        return ResultWrapper.success(Unit)
    }

    fun withEnabled(isEnabled: Boolean): LocationToggleTask {
        this.enabled = isEnabled
        return this
    }
}
