/*
 * One onboarding page: title and description string resource ids plus its visible content.
 */
package onboarding

import androidx.annotation.StringRes

data class OnboardingContent(
    @StringRes val title: Int,
    @StringRes val description: Int,
    val visibleContent: CollectionUtils
)
