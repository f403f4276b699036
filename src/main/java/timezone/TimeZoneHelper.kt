package timezone

/** Handed out by the app graph (AppComponent.getTimeZoneHelper); nothing reads it. */
class TimeZoneHelper
