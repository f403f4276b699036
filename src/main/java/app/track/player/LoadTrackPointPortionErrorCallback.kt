/*
 * Resumes the waiting continuation with an empty list when loading track points fails.
 */
package app.track.player

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import result.AssignmentResult
import app.tracks.TrackPoint

internal class LoadTrackPointPortionErrorCallback(
    private val continuation: Continuation<List<TrackPoint>>
) : (AssignmentResult) -> Unit {

    override fun invoke(assignmentResult: AssignmentResult) {
        // The AssignmentResult is discarded, so a failure looks the same as having no points.
        continuation.resume(emptyList())
    }
}
