package timezone

/** Handed out by the app graph (AppComponent.timeZoneStore); nothing reads it. */
class TimeZoneStore
