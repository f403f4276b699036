/*
 * Fetches chart entries for one sensor over a time range from the repository; setParams must
 * supply the range and the sensor first. setParams returns the same instance so the call can be
 * chained, and fetchChart returns a NoInput error without calling the repository while any of the
 * three values is unset.
 */
package milaria

import app.repository.MilaRiaRepository
import bk.BaseUseCase
import bk.Resource
import bk.ResultWrapper
import result.AssignmentResult as Failure

class MilaRiaFetcher(private val milaRiaRepository: MilaRiaRepository) : BaseUseCase() {
    private var endTime: Long? = null
    private var sensorId: Int? = null
    private var startTime: Long? = null

    override suspend fun fetchChart(): Resource<Pair<List<MilaRiaEntry>, Int>> =
        if (endTime != null && sensorId != null && startTime != null) {
            ResultWrapper.wrap(milaRiaRepository.getMilaRia(startTime!!, endTime!!, sensorId!!))
        } else {
            ResultWrapper.error(Failure.NoInput)
        }

    fun setParams(from: Long, to: Long, sensorId: Int): MilaRiaFetcher {
        endTime = to
        this.sensorId = sensorId
        startTime = from
        return this
    }
}
