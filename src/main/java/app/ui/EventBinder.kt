/*
 * Ties a presenter callback to a ViewSubscriber and keeps at most one subscription tag per
 * AccountBadgeEvent in posTagsMap. Attaching a view also subscribes to SESSION_RESTORED to run the
 * restore action. Detaching drops every tag, that one included, so each attach subscribes afresh.
 */
package app.ui

import events.AccountBadgeEvent
import events.ViewSubscriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import mvp.BaseView
import mvp.ViewActionCallback

open class EventBinder<V : BaseView>(private val subscriber: ViewSubscriber) : ViewActionCallback<V>() {
    // Tags returned by the subscriber, kept per event to unsubscribe later
    private val posTagsMap = mutableMapOf<AccountBadgeEvent, String>()
    private var restoreFun: () -> Unit = { }

    protected val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun subscribeOnce(event: AccountBadgeEvent, onEvent: () -> Unit) {
        // Like subscribe, but the subscription ends when the event first fires.
        if (posTagsMap[event] == null) {
            posTagsMap[event] = subscriber.subscribe(event) {
                // Unsubscribing before onEvent runs lets the callback call subscribeOnce again for
                // the same event and register a new subscription.
                unsubscribe(event)
                onEvent.invoke()
            }
        }
    }

    fun setRestoreAction(f: () -> Unit){
        restoreFun = f
    }

    fun subscribe(event: AccountBadgeEvent, onEvent: () -> Unit) {
        // A second call for an event that is already subscribed is ignored, so the first callback
        // stays in place.
        if (posTagsMap[event] == null) {
            posTagsMap[event] = subscriber.subscribe(event) { onEvent.invoke() }
        }
    }

    override fun onViewAttached(view: V) {
        super.onViewAttached(view)
        val sessionStart = AccountBadgeEvent.SESSION_RESTORED
        if (posTagsMap[sessionStart] == null) {
            // The lambda reads restoreFun when the event fires, so setRestoreAction still takes
            // effect if it is called after attach.
            posTagsMap[sessionStart] = subscriber.subscribe(sessionStart) { restoreFun.invoke() }
        }
    }

    fun unsubscribe(event: AccountBadgeEvent) {
        posTagsMap[event]?.let {
            subscriber.unsubscribe(it)
            posTagsMap.remove(event)
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        unsubscribeAll()
    }

    fun unsubscribeAll() {
        for (tag in posTagsMap) {
            subscriber.unsubscribe(tag.value)
        }
        posTagsMap.clear()
    }

    override fun destroy() {
        super.destroy()
        scope.cancel()
    }
}
