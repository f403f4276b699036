/*
 * Declares a nullable driver-list read and a write that applies a DriverAssignment.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.DriverAssignment

interface DriverRepository {
    fun getDrivers(): List<Driver>?
    fun assignDriver(driverAssignment: DriverAssignment)
}
