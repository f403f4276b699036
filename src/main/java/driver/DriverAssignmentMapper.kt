/*
 * Converts a domain DriverAssignment into the DriverAssignmentRequest sent to DriverRemote. It
 * copies the unit id and maps each driver one-to-one, with assign becoming isAssign.
 */
package driver

import com.jalberix.bravaro.domain.entities.DriverAssignment

object DriverAssignmentMapper {

    fun toRequest(assignment: DriverAssignment) = assignment.buildRequest()

    private fun DriverAssignment.buildRequest(): DriverAssignmentRequest {
        return DriverAssignmentRequest(
            unitId = unitId,
            driverDtos = drivers.map{
                DriverAssignmentRequest.Driver(
                    id = it.id,
                    name = it.name,
                    resourceId = it.resourceId,
                    isAssign = it.assign,
                )
            },
        )
    }

}
