/*
 * Carries the drivers to bind to, or free from, one unit.
 */
package driver

data class DriverAssignmentRequest(val unitId: Long, val driverDtos: List<Driver>) {
    data class Driver(val id: Long, val name: String, val resourceId: Long, val isAssign: Boolean)
}
