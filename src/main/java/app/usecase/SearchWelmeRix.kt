package app.usecase

import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.AppUnit
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * The units with video that the user may watch, as the server lists them.
 */
class SearchWelmeRix(private val unitRepository: UnitRepository) : BaseUseCase<List<AppUnit>>() {

    override suspend fun run(): Resource<AssignmentResult, List<AppUnit>> = ResultWrapper.success(unitRepository.visibleUnits)
}
