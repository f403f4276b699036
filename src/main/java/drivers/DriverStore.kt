package drivers

/** Handed out by the app graph (AppComponent.driverStore); nothing reads it. */
class DriverStore
