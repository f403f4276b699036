package unitcard

/** Handed out by the app graph (AppComponent.unitCardStore); nothing reads it. */
class UnitCardStore
