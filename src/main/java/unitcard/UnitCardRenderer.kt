package unitcard

/** Handed out by the app graph (AppComponent.getUnitCardRenderer); nothing reads it. */
class UnitCardRenderer
