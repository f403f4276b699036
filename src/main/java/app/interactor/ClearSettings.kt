package app.interactor

import app.repository.StreamsRepository
import app.base.BaseUseCase
import app.base.Resource2
import app.base.ResultWrapper
import result.AssignmentResult

class ClearSettings(private val repository: StreamsRepository): BaseUseCase<Unit>() {

    /**
     * Only stops the repository's streams. Nothing else is cleared here.
     */
    override suspend fun execute(): Resource2<AssignmentResult, Unit> {
        repository.stopStreams()
        return ResultWrapper.success(Unit)
    }
}
