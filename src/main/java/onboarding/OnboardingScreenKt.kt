package onboarding

import a1.a9_2
import androidx.compose.runtime.Composable
import com.poweriotsolutions.powernav.R
import e0.x1_2
import g3.a0_2
import theme.Dimens
import theme.TextSize
import x2.f_2

/**
 * These top-level values are created once, so every composition reuses the same lambda instances.
 */
internal val skipButtonLambda: @Composable x1_2.() -> Unit = { skipButton() }
internal val nextButtonLambda: @Composable x1_2.() -> Unit = { nextButton() }
internal val startButtonLambda: @Composable x1_2.() -> Unit = { startButton() }
private val contentLambda: @Composable () -> Unit = { OnboardingPage() }

@Composable
private fun OnboardingPage() {
    // The list holds a single page, so the pager shows only this entry.
    val pages = listOf(
        OnboardingContent(
            title = R.string.speed_based_track_coloring,
            description = R.string.speed_based_track_coloring_hint,
            visibleContent = CollectionUtils.RawAnimation(R.raw.track_tutorial_1)
        ),
    )

    pager(
        pages = pages,
        onPreviousClick = ::onPreviousPage,
        onNextClick = ::onNextPage,
        onPageChanged = ::onPageSwipe
    )
}

/**
 * The label comes from a string resource. uppercase() is locale-invariant, so the casing does not
 * change with the device language.
 */
@Composable
private fun x1_2.skipButton() {
    a9_2.l(
        text = f_2.a(R.string.skip_all).uppercase(),
        fontSize = TextSize.toSp(Dimens.buttonTextSize()),
        fontWeight = a0_2.b.f()
    )
}

@Composable
private fun x1_2.startButton() {
    a9_2.l(
        text = f_2.a(R.string.start_work).uppercase(),
        fontSize = TextSize.toSp(Dimens.buttonTextSize()),
        fontWeight = a0_2.b.f()
    )
}

@Composable
private fun x1_2.nextButton() {
    a9_2.l(
        text = f_2.a(R.string.next).uppercase(),
        fontSize = TextSize.toSp(Dimens.buttonTextSize()),
        fontWeight = a0_2.b.f()
    )
}

private fun onPreviousPage(currentPage: Int) {

}

private fun onNextPage(currentPage: Int) {

}

private fun onPageSwipe(currentPage: Int) {

}
