/*
 * One PagerState is shared by the pager and the button row, so the buttons follow both swipes and
 * clicks. The row reports each click with the current page index, and Next also scrolls one page
 * on. The pager can report settled swipes itself, though OnboardingScreen gives it empty
 * callbacks. Each page draws a picture or a looping animation, then its title and description.
 */
package onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.launch
import theme.AppTheme
import theme.screenPadding

/**
 * The onboarding pages one after another. The first page offers to skip them all, every page but
 * the last goes on to the next one, and the last one starts the work; each callback gets the index
 * of the page it came from.
 */
@Composable
fun OnboardingScreen(
    pages: List<OnboardingContent>,
    onFirstItemSkipClicked: (Int) -> Unit,
    onItemNextClicked: (Int) -> Unit,
    onLastItemNextClicked: (Int) -> Unit
) {
    // The page count comes from pages.size.
    val state = rememberPagerState { pages.size }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxSize()) {
        Box(Modifier.weight(1f)) {
            // Swipes are not reported here; only the buttons below call back.
            pager(pages, onPreviousClick = { }, onNextClick = { }, onPageChanged = { }, state = state)
        }
        Row(
            Modifier.fillMaxWidth().padding(screenPadding),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            // Read during composition, so the row recomposes as the page changes.
            val page = state.currentPage
            if (page == 0) {
                TextButton(onClick = { onFirstItemSkipClicked(page) }, content = skipButtonLambda)
            } else {
                // This empty placeholder keeps SpaceBetween pushing the main button to the end.
                Box(Modifier)
            }
            // With only one page, page 0 is also the last, so it shows both Skip and Start.
            if (page == pages.lastIndex) {
                Button(onClick = { onLastItemNextClicked(page) }, content = startButtonLambda)
            } else {
                // The callback runs before the animated scroll starts, and the scope is tied to
                // this composition.
                Button(onClick = {
                    onItemNextClicked(page)
                    scope.launch { state.animateScrollToPage(page + 1) }
                }, content = nextButtonLambda)
            }
        }
    }
}

/**
 * The pages with their picture, title and description. A swipe back or forward is reported
 * through onPreviousClick or onNextClick with the page left; every new page through onPageChanged.
 */
@Composable
fun pager(
    pages: List<OnboardingContent>,
    onPreviousClick: (Int) -> Unit,
    onNextClick: (Int) -> Unit,
    onPageChanged: (Int) -> Unit,
    state: PagerState = rememberPagerState { pages.size }
) {
    // The last page reported, starting at the page shown first.
    var shownPage by remember { mutableIntStateOf(state.currentPage) }
    LaunchedEffect(state) {
        // settledPage changes only once a scroll has come to rest. Example: settling on page 2
        // after page 1 calls onNextClick(1) and then onPageChanged(2); going back from page 2 to
        // page 0 calls onPreviousClick(2) and then onPageChanged(0).
        snapshotFlow { state.settledPage }.collect { page ->
            if (page != shownPage && !state.isScrollInProgress) {
                if (page < shownPage) onPreviousClick(shownPage) else onNextClick(shownPage)
                onPageChanged(page)
                shownPage = page
            }
        }
    }
    HorizontalPager(state = state, modifier = Modifier.fillMaxSize()) { index ->
        val page = pages[index]
        Column(
            Modifier.fillMaxSize().padding(screenPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Content of any other kind shows only the texts.
            val content = page.visibleContent
            if (content is CollectionUtils.ImageContent) {
                Image(painterResource(content.image), contentDescription = null)
            } else if (content is CollectionUtils.RawAnimation) {
                val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(content.animation))
                // The animation loops without end.
                LottieAnimation(composition, iterations = LottieConstants.IterateForever)
            }
            Text(
                stringResource(page.title),
                color = AppTheme.colors.textPrimary,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                stringResource(page.description),
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Center
            )
        }
    }
}
