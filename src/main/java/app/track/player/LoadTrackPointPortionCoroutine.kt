/*
 * Suspends a caller until a resource delivers track points, passing error and success callbacks
 * that share one continuation.
 */
package app.track.player

import kotlin.coroutines.Continuation
import core.Resource
import result.AssignmentResult
import app.tracks.TrackPoint

/**
 * Helper class for the coroutine-based executing of the [TrackPlayerViewModel.loadTrackPointPortion]
 * method.
 */
internal class LoadTrackPointPortionCoroutine(
    private val continuation: Continuation<List<TrackPoint>>
) {

    suspend operator fun invoke(resource: Resource<AssignmentResult, List<TrackPoint>>) {
        // A load error resumes the caller with an empty list rather than an exception.
        resource.load(
            LoadTrackPointPortionErrorCallback(continuation),
            LoadTrackPointPortionSuccessCallback(continuation)
        )
    }
}
