package media

/** Handed out by the app graph (AppComponent.downloadsStore); nothing reads it. */
class DownloadsStore
