package pelveto

/** Handed out by the app graph (AppComponent.pelveToStore); nothing reads it. */
class PelveToStore
