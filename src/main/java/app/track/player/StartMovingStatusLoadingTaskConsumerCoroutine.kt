package app.track.player

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Helper class for coroutine-based execution of the `suspend` lambda launched by
 * [TrackPlayerViewModel.startLoadingTasks].
 *
 * @property actions Channel of the asynchronous tasks wrappers to consume.
 */
internal class StartMovingStatusLoadingTaskConsumerCoroutine(
    private val actions: ReceiveChannel<suspend () -> Unit>
) {

    /**
     * Consumes asynchronous tasks wrappers from the channel [actions] and executes them.
     */
    suspend operator fun invoke() {
        val actionsIterator = actions.iterator()
        // hasNext suspends until the next action arrives and returns false only once the channel
        // is closed and drained.
        while (actionsIterator.hasNext()) {
            val currentAction = actionsIterator.next()
            // Actions run strictly one after another; an exception here stops the loop.
            currentAction()
        }
    }
}
