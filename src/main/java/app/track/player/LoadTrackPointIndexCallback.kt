/*
 * Resumes the wrapped continuation with the index it is called with, bridging callbacks to
 * coroutines.
 */
package app.track.player

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LoadTrackPointIndexCallback(private val continuation: Continuation<Long>) :
    (Long) -> Unit {

    override fun invoke(index: Long) {
        continuation.resume(index)
    }
}
