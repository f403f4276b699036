/*
 * Three use cases share two flags in one SharedPreferences to decide whether the customizable unit
 * card promo shows. It is required only while neither flag is set; hiding and skipping each set
 * their own flag, and none of them clears one.
 */
package vk

import android.content.SharedPreferences
import core.BaseUseCase
import core.Resource
import result.AssignmentResult

private const val KEY_HIDDEN = "promo_customizable_unit_card_hidden"
private const val KEY_SKIPPED = "promo_customizable_unit_card_skipped"

/**
 * The promo card of the customizable unit card is shown until the user hides or skips it.
 */
class IsPromoRequiredForCard(private val preferences: SharedPreferences) : BaseUseCase<Boolean>() {
    override suspend fun execute(): Resource<AssignmentResult, Boolean> =
        Resource.success(!preferences.getBoolean(KEY_HIDDEN, false) && !preferences.getBoolean(KEY_SKIPPED, false))
}

class HidePromoForCard(private val preferences: SharedPreferences) : BaseUseCase<Unit>() {
    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        // apply updates the in-memory preferences at once and writes to disk later, so a following
        // read already sees true.
        preferences.edit().putBoolean(KEY_HIDDEN, true).apply()
        return Resource.success(Unit)
    }
}

class SkipPromoForCard(private val preferences: SharedPreferences) : BaseUseCase<Unit>() {
    override suspend fun execute(): Resource<AssignmentResult, Unit> {
        preferences.edit().putBoolean(KEY_SKIPPED, true).apply()
        return Resource.success(Unit)
    }
}
