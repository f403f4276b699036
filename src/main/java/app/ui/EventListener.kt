/*
 * Receives each ControllerEvent that EventBus dispatches while it is subscribed.
 */
package app.ui

interface EventListener {
    fun onEvent(event: ControllerEvent)
}
