package app.usecase

import app.repository.UnitRepository
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * The units with video that the user may watch, as the server lists them, each with the cameras
 * of its video settings (channel, flags, name; bit 0 of the flags enables the camera, a camera
 * without a name is left out).
 */
class SearchWelmeRix(private val unitRepository: UnitRepository) : BaseUseCase<List<AppUnit>>() {

    override suspend fun run(): Resource<AssignmentResult, List<AppUnit>> {
        val units = unitRepository.visibleUnits
        val settings = if (units.isEmpty()) emptyMap() else unitRepository.getUnitTags(units.map { it.id }.toLongArray())
        return ResultWrapper.success(units.map { unit ->
            unit.copy(cameras = settings[unit.id]?.filter { it.third.isNotBlank() }?.map { (channel, flags, name) ->
                StreamCamera(channel, name, flags and 1 != 0)
            })
        })
    }
}
