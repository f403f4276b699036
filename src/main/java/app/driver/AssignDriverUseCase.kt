/*
 * Keeps one driver assignment set through a chainable setter and hands it to the driver repository
 * on run.
 */
package app.driver

import app.repository.DriverRepository
import com.jalberix.bravaro.domain.entities.DriverAssignment
import usecase.BaseUseCase
import usecase.Result

class AssignDriverUseCase(private val driverRepository: DriverRepository) : BaseUseCase() {
    private var assignment: DriverAssignment? = null

    override suspend fun run(): Result<Unit> {
        // If no assignment was set, run skips the repository and still reports success.
        assignment?.let {
            driverRepository.assignDriver(it)
        }
        return Result.success(Unit)
    }

    fun setAssignment(assignment: DriverAssignment): AssignDriverUseCase {
        this.assignment = assignment
        return this
    }
}
