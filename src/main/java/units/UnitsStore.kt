package units

/** Handed out by the app graph (AppComponent.unitsStore); nothing reads it. */
class UnitsStore
