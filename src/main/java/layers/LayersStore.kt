package layers

/** Handed out by the app graph (AppComponent.layersStore); nothing reads it. */
class LayersStore
