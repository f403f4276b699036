package mapsettings

import app.repository.GeoFenceRepository
import app.repository.SessionRepository
import com.jalberix.bravaro.domain.entities.Settings
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import javax.inject.Inject
import result.AssignmentResult

/**
 * What the maps show as the user set it: the user's map settings and, for the geofences layer, the
 * shapes of the user's geofences. The app graph fills it (AppComponent.inject).
 */
class MapSettingsProvider {

    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var geoFenceRepository: GeoFenceRepository

    fun settings(): Settings = sessionRepository.getCurrentUser().settings

    /**
     * Loads the shapes of the user's geofences in the background and hands them over on the main
     * thread; nothing is handed over when the server fails.
     */
    fun loadGeofences(onLoaded: (List<GeoFenceDetails>) -> Unit) {
        object : BaseUseCase<List<GeoFenceDetails>>() {
            override suspend fun execute(): Resource<AssignmentResult, List<GeoFenceDetails>> = runCatching {
                geoFenceRepository.getGeoFences().mapNotNull { geoFenceRepository.getGeoFenceDetails(it.resourceId, it.id, false) }
            }.fold({ ResultWrapper.success(it) }, { ResultWrapper.error(AssignmentResult.NoInput) })
        }.execute { it.handle({}, onLoaded) }
    }
}
