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
     * Any exception, including a missing interval (withInterval not called), becomes a successful
     * empty list, not an error.
     */
    override suspend fun execute(): Resource<AssignmentResult, List<Any>> {
        return try {
            ResultWrapper.success(eventsRepository.getPositions(fromTime!!, toTime!!, limit!!).toList())
        } catch (e: Exception) {
            ResultWrapper.success(emptyList())
        }
    }

    /** The interval (s) and the most positions to load. */
    fun withInterval(fromTime: Long, toTime: Long, limit: Long) = apply {
        this.fromTime = fromTime
        this.toTime = toTime
        this.limit = limit
    }
}
