package video

/** Handed out by the app graph (AppComponent.videoHelper); nothing reads it. */
class VideoHelper
