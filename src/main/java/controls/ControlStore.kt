package controls

/** Handed out by the app graph (AppComponent.controlStore); nothing reads it. */
class ControlStore
