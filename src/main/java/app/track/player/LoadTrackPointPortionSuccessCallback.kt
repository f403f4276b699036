/*
 * Resumes the waiting continuation with the loaded track point portion, completing the suspended
 * load.
 */
package app.track.player

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import app.tracks.TrackPoint

internal class LoadTrackPointPortionSuccessCallback(
    private val continuation: Continuation<List<TrackPoint>>
) : (List<TrackPoint>) -> Unit {

    override fun invoke(trackPointPortion: List<TrackPoint>) {
        // The list is passed through unchanged.
        continuation.resume(trackPointPortion)
    }
}
