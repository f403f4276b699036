/*
 * Resumes the waiting continuation with an empty list when loading unit events fails.
 */
package app.track.player

import com.jalberix.bravaro.domain.entities.UnitEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import result.AssignmentResult

internal class LoadUnitEventsErrorCallback(
    private val continuation: Continuation<List<UnitEvent>>
) : (AssignmentResult) -> Unit {

    override fun invoke(assignmentResult: AssignmentResult) {
        // The AssignmentResult is discarded, so a failure looks the same as having no events.
        continuation.resume(emptyList())
    }
}
