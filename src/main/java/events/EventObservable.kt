package events

import android.os.Handler
import android.os.Looper
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's event bus: post from any thread; each subscriber's callback runs on the main thread.
 */
class EventObservable {

    private val subscriptions = ConcurrentHashMap<String, Pair<AccountBadgeEvent, () -> Unit>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(event: AccountBadgeEvent) {
        subscriptions.forEach { (id, subscription) ->
            if (subscription.first == event) {
                mainHandler.post { if (subscriptions.containsKey(id)) subscription.second() }
            }
        }
    }

    fun subscribe(event: AccountBadgeEvent, onEvent: () -> Unit): String {
        val id = UUID.randomUUID().toString()
        subscriptions[id] = event to onEvent
        return id
    }

    fun unsubscribe(id: String) {
        subscriptions.remove(id)
    }
}

/**
 * The receiving side of the bus: subscribe returns the tag that unsubscribe takes.
 */
class ViewSubscriber(private val observable: EventObservable) {

    fun subscribe(event: AccountBadgeEvent, onEvent: () -> Unit): String = observable.subscribe(event, onEvent)

    fun unsubscribe(tag: String) = observable.unsubscribe(tag)
}

/**
 * Makes the publisher and subscribers of one bus.
 */
class EventFactory {

    private val observable = EventObservable()

    fun createPublisher(): EventObservable = observable

    fun createSubscriber(): ViewSubscriber = ViewSubscriber(observable)
}
