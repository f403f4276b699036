package reports

/** Handed out by the app graph (AppComponent.getReportsFormatter); nothing reads it. */
class ReportsFormatter
