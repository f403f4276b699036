package profile

/** Handed out by the app graph (AppComponent.profileStore); nothing reads it. */
class ProfileStore
