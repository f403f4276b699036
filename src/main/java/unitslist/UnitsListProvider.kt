package unitslist

/** An injection target of the app graph (AppComponent.inject); nothing reads it. */
class UnitsListProvider
