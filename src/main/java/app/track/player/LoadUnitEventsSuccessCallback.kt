/*
 * Resumes the waiting continuation with the loaded unit events, completing the suspended load.
 */
package app.track.player

import com.jalberix.bravaro.domain.entities.UnitEvent
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LoadUnitEventsSuccessCallback(
    private val continuation: Continuation<List<UnitEvent>>
) : (List<UnitEvent>) -> Unit {
    
    override fun invoke(unitEvents: List<UnitEvent>) {
        // The list is passed through unchanged.
        continuation.resume(unitEvents)
    }
}
