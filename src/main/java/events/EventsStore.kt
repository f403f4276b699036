package events

/** Handed out by the app graph (AppComponent.eventsStore); nothing reads it. */
class EventsStore
