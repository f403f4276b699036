package trips

/** Handed out by the app graph (AppComponent.tripsStore); nothing reads it. */
class TripsStore
