/*
 * Fans ControllerEvents out to subscribed listeners; the copy-on-write list lets a listener
 * subscribe or unsubscribe during dispatch without breaking the loop.
 */
package app.ui

import java.util.concurrent.CopyOnWriteArrayList

class EventBus {
    private val listeners = CopyOnWriteArrayList<EventListener>()

    fun dispatch(event: ControllerEvent) {
        for (listener in listeners) {
            listener.onEvent(event)
        }
    }

    fun subscribe(listener: EventListener) {
        listeners.add(listener)
    }

    fun unsubscribe(listener: EventListener) {
        listeners.remove(listener)
    }
}
