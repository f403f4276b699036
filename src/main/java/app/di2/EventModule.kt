/*
 * Supplies event plumbing: provideEventFactory builds a new factory on each call, and the
 * publisher and the subscriber are each created by whichever factory instance is passed in.
 */
package app.di2

import events.EventFactory
import events.EventObservable
import events.ViewSubscriber

/**
 * Provides the event factory, publisher and subscriber.
 */
class EventModule {

    fun provideEventFactory(): EventFactory {
        return EventFactory()
    }

    fun provideEventPublisher(factory: EventFactory): EventObservable {
        return factory.createPublisher()
    }

    fun provideEventSubscriber(factory: EventFactory): ViewSubscriber {
        return factory.createSubscriber()
    }
}
