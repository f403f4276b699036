/*
 * Turns server driver models into driver data, dropping those without an id; a missing name
 * becomes empty and a missing bound unit becomes 0.
 */
package driver

import com.jalberix.bravaro.data.model.DriverData
import com.jalberix.bravaro.remote.model.DriverModel

object DriverDataMapper {

    fun mapDrivers(drivers: List<DriverModel>): List<DriverData> =
        drivers.filter { it.id != null }.map { DriverData(it.id!!, it.name.orEmpty(), it.resourceId, it.boundUnitId ?: 0L) }
}
