package reportsettings

/** Handed out by the app graph (AppComponent.reportSettingsStore); nothing reads it. */
class ReportSettingsStore
