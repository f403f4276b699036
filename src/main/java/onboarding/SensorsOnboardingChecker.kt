package onboarding

import android.content.SharedPreferences
import core.BaseUseCase
import core.Resource
import result.AssignmentResult

internal const val KEY_SENSORS_ONBOARDING_HIDDEN = "sensors_onboarding_hidden"

/**
 * Whether the sensors onboarding is still to be shown (until the user skips it or starts work).
 */
class SensorsOnboardingChecker(private val preferences: SharedPreferences) : BaseUseCase<Boolean>() {
    override suspend fun execute(): Resource<AssignmentResult, Boolean> =
        Resource.success(!preferences.getBoolean(KEY_SENSORS_ONBOARDING_HIDDEN, false))
}
