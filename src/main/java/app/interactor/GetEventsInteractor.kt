package app.interactor

import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import app.repository.PositionRepository
import result.AssignmentResult

class GetEventsInteractor(
    private val eventsRepository: PositionRepository
) : BaseUseCase<List<Any>>() {
    private var fromTime: Long? = null
    private var toTime: Long? = null
    private var limit: Long? = null

    /**
     * Any exception, including a null fromTime, toTime or limit, becomes a successful empty list,
     * not an error.
     */
    override suspend fun execute(): Resource<AssignmentResult, List<Any>> {
        return try {
            ResultWrapper.success(eventsRepository.getPositions(fromTime!!, toTime!!, limit!!).toList())
        } catch (e: Exception) {
            ResultWrapper.success(emptyList())
        }
    }
}
