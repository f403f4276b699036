/*
 * Exposes the unit icon model as a Resource flow through the base class's toFlow helper. The model
 * is read from the settings store and keyed by the current session token.
 */
package app.interactor

import app.repository.SettingsStore
import app.repository.SessionRepository
import core.BaseUseCase
import core.Resource
import com.jalberix.bravaro.domain.entities.UnitIconsModel
import kotlinx.coroutines.flow.Flow
import result.AssignmentResult

class GetUnitIcons(
    private val appSettingsRepository: SettingsStore,
    private val sessionRepository: SessionRepository
) : BaseUseCase<UnitIconsModel>() {

    private fun loadUnitIcons(): UnitIconsModel {
        // The token is fetched on each load, so a changed session yields the icons for the new
        // token.
        return appSettingsRepository.getUnitIcon(
            sessionRepository.getSessionToken()
        )
    }

    fun unitIcons(): Flow<Resource<AssignmentResult, UnitIconsModel>> {
        return toFlow { loadUnitIcons() }
    }
}
