package map

/** Handed out by the app graph (AppComponent.mapController); nothing reads it. */
class MapController
