/*
 * Driver data access: drivers come from session settings as domain models, while assignments are
 * mapped to a request and sent through DriverRemote with the session id.
 */
package driver

import app.repository.DriverRepository
import app.settings.SessionSettings
import com.jalberix.bravaro.data.model.toDomainModels
import com.jalberix.bravaro.data.repository.BaseRepository
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.DriverAssignment

class DriverAssignmentRepository(private val sessionLocal: SessionSettings, private val driverRemote: DriverRemote): BaseRepository(), DriverRepository {
    override fun assignDriver(driverAssignment: DriverAssignment) {
        // Sending runs inside BaseRepository.execute, and the session id is read when the send
        // runs, not when assignDriver is called.
        execute{ sendAssignment(this, driverAssignment) }
    }

    override fun getDrivers(): List<Driver>? {
        return sessionLocal.getDrivers().toDomainModels()
    }

    private fun sendAssignment(repository: DriverAssignmentRepository, assignment: DriverAssignment){
        val request = DriverAssignmentMapper.toRequest(assignment)
        repository.driverRemote.sendAssignment(request, repository.sessionLocal.sessionId)
    }
}
