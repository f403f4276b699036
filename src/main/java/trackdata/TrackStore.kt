package trackdata

/** Handed out by the app graph (AppComponent.trackStore); nothing reads it. */
class TrackStore
