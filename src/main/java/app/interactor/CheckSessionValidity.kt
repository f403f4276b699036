/*
 * Returns a success-wrapped boolean built from two session flags: false whenever Wi-Fi-only mode
 * is on, otherwise the premium flag.
 */
package app.interactor

import app.repository.SessionRepository
import app.repository.UnitRepository
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

class CheckSessionValidity(
    private val sessionRepository: SessionRepository,
    private val itemRepository: UnitRepository
) : BaseUseCase<Boolean>() {

    override suspend fun run(): Resource<AssignmentResult, Boolean> {
        val isWifiOnly = sessionRepository.isWifiOnly()
        // The Wi-Fi-only check wins, and isPremium is not queried in that case.
        if (isWifiOnly) return ResultWrapper.success(false)
        val isPremium = sessionRepository.isPremium()

        return ResultWrapper.success(isPremium)
    }
}
