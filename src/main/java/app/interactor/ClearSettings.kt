/*
 * Stops streams through the streams repository, then reports success with Unit; execute never
 * builds a failure result.
 */
package app.interactor

import app.repository.StreamsRepository
import core.BaseUseCase
import core.Resource2
import core.ResultWrapper
import result.AssignmentResult

class ClearSettings(private val repository: StreamsRepository): BaseUseCase<Unit>() {

    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        repository.stopStreams()
        return ResultWrapper.success(Unit)
    }
}
