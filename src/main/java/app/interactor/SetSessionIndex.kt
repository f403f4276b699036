/*
 * Saves a pair of ints as the session's screen size. withIndex must store the pair before run,
 * which force-unwraps it and throws NullPointerException otherwise.
 */
package app.interactor

import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

class SetSessionIndex(private val sessionRepository: SessionRepository) : BaseUseCase<Unit>() {
    private var index: Pair<Int, Int>? = null

    override suspend fun run(): Resource<AssignmentResult, Unit> {
        sessionRepository.setScreenSize(index!!)
        return ResultWrapper.success(Unit)
    }

    fun withIndex(index: Pair<Int, Int>): SetSessionIndex {
        this.index = index
        return this
    }

}
