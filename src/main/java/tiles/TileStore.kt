package tiles

/** Handed out by the app graph (AppComponent.tileStore); nothing reads it. */
class TileStore
