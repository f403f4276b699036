package playback

/** Handed out by the app graph (AppComponent.playbackRouter); nothing reads it. */
class PlaybackRouter
