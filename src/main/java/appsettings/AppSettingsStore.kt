package appsettings

/** Handed out by the app graph (AppComponent.appSettingsStore); nothing reads it. */
class AppSettingsStore
