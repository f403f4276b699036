/*
 * Fetches drivers from the repository and returns them as success, with a null repository answer
 * becoming an empty list.
 */
package app.driver

import app.repository.DriverRepository
import com.jalberix.bravaro.domain.entities.Driver
import usecase.BaseUseCase
import usecase.Result

class GetDriversUseCase(private val driverRepository: DriverRepository) : BaseUseCase() {
    override suspend fun run(): Result<List<Driver>> {
        val drivers = driverRepository.getDrivers() ?: emptyList()
        return Result.success(drivers)
    }

}
