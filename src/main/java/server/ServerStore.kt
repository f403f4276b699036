package server

/** Handed out by the app graph (AppComponent.serverStore); nothing reads it. */
class ServerStore
