package app.track.player

import kotlinx.coroutines.flow.updateAndGet

/**
 * Helper class for the coroutine-based executing of the
 * [TrackPlayerViewModel.showTimelineScrollIndicator] method.
 */
internal class ShowTimelineScrollIndicatorCoroutine(private val viewModel: TrackPlayerViewModel) {

    /**
     * Clears the timeline scroll indicator visibility flag in the view model's state.
     */
    suspend operator fun invoke() {
        // updateAndGet may rerun this lambda when the state changes concurrently, so it must stay
        // free of side effects.
        viewModel.mutableState.updateAndGet { currentState ->
            currentState.copy(isTimelineLoading = false)
        }
    }
}
