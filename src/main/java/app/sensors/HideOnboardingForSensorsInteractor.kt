/*
 * Stores a flag in preferences so the sensors onboarding stays hidden, and always reports success.
 */
package app.sensors

import android.content.SharedPreferences
import core.BaseUseCase
import onboarding.KEY_SENSORS_ONBOARDING_HIDDEN
import core.Resource
import result.AssignmentResult

/**
 * The sensors onboarding is not shown again.
 */
class HideOnboardingForSensorsInteractor(private val preferences: SharedPreferences) : BaseUseCase<Unit>() {
    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        // apply writes asynchronously, so success is returned before the value reaches disk.
        preferences.edit().putBoolean(KEY_SENSORS_ONBOARDING_HIDDEN, true).apply()
        return Resource.success(Unit)
    }
}
