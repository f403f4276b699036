package app.track.player

import kotlin.coroutines.Continuation
import core.Resource
import result.AssignmentResult

/**
 * Helper class for the coroutine-based executing of the [TrackPlayerViewModel.loadTrackPointIndex]
 * method.
 */
internal class LoadTrackPointIndexCoroutine(
    private val continuation: Continuation<Long>
) {

    suspend operator fun invoke(resource: Resource<AssignmentResult, Long>) {
        // Both callbacks share one continuation, so the resource must call only one of them, and
        // only once.
        resource.load(LongFallbackCallback(continuation), LoadTrackPointIndexCallback(continuation))
    }
}
