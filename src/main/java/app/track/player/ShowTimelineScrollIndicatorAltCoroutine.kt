package app.track.player

import kotlinx.coroutines.flow.updateAndGet

/**
 * Helper class for the coroutine-based executing of the
 * [TrackPlayerViewModel.showTimelineScrollIndicator] method.
 */
internal class ShowTimelineScrollIndicatorAltCoroutine(
    private val viewModel: TrackPlayerViewModel
) {

    /**
     * Clears the alternative timeline scroll indicator visibility flag in the view model's state.
     */
    suspend operator fun invoke() {
        // Only the alternative flag changes; every other state field is copied as is, and the
        // returned state is unused.
        viewModel.mutableState.updateAndGet { currentState ->
            currentState.copy(isCheckingPoint = false)
        }
    }
}
