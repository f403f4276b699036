/*
 * Suspends a caller until a resource delivers unit events, passing error and success callbacks
 * that share one continuation.
 */
package app.track.player

import com.jalberix.bravaro.domain.entities.UnitEvent
import kotlin.coroutines.Continuation
import core.Resource
import result.AssignmentResult

/**
 * Helper class for the coroutine-based executing of the [TrackPlayerViewModel.loadUnitEvents]
 * method.
 */
internal class LoadUnitEventsCoroutine(private val continuation: Continuation<List<UnitEvent>>) {

    suspend operator fun invoke(resource: Resource<AssignmentResult, List<UnitEvent>>) {
        // A load error resumes the caller with an empty list rather than an exception.
        resource.load(
            LoadUnitEventsErrorCallback(continuation),
            LoadUnitEventsSuccessCallback(continuation)
        )
    }
}
