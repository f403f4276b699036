/*
 * Composable onboarding pieces: a page list is built and handed to pager along with previous, next
 * and swipe callbacks, and three button labels (skip, next, start) render as uppercase localized
 * text with a shared button font size and medium weight. The labels and the page content are
 * exposed through top-level composable lambda values.
 */
package onboarding

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.poweriotsolutions.powernav.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.ui.text.font.FontWeight
import theme.Dimens
import theme.TextSize
import androidx.compose.ui.res.stringResource

/**
 * Each label lambda is held in a top-level val, so every read yields the same lambda instance.
 */
internal val skipButtonLambda: @Composable RowScope.() -> Unit = { skipButton() }
internal val nextButtonLambda: @Composable RowScope.() -> Unit = { nextButton() }
internal val startButtonLambda: @Composable RowScope.() -> Unit = { startButton() }
private val contentLambda: @Composable () -> Unit = { OnboardingPage() }

@Composable
private fun OnboardingPage() {
    // The list holds one page, so the pager gets a single entry whose visible content wraps the
    // raw resource track_tutorial_1.
    val pages = listOf(
        OnboardingContent(
            title = R.string.speed_based_track_coloring,
            description = R.string.speed_based_track_coloring_hint,
            visibleContent = CollectionUtils.RawAnimation(R.raw.track_tutorial_1)
        ),
    )

    // Callbacks are passed as function references, each taking the current page index as an Int.
    pager(
        pages = pages,
        onPreviousClick = ::onPreviousPage,
        onNextClick = ::onNextPage,
        onPageChanged = ::onPageSwipe
    )
}

@Composable
private fun RowScope.skipButton() {
    Text(
        text = stringResource(R.string.skip_all).uppercase(),
        fontSize = TextSize.toSp(Dimens.buttonTextSize()),
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun RowScope.startButton() {
    Text(
        text = stringResource(R.string.start_work).uppercase(),
        fontSize = TextSize.toSp(Dimens.buttonTextSize()),
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun RowScope.nextButton() {
    Text(
        text = stringResource(R.string.next).uppercase(),
        fontSize = TextSize.toSp(Dimens.buttonTextSize()),
        fontWeight = FontWeight.Medium
    )
}

private fun onPreviousPage(currentPage: Int) {

}

private fun onNextPage(currentPage: Int) {

}

private fun onPageSwipe(currentPage: Int) {

}
