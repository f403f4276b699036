package reports

/** Handed out by the app graph (AppComponent.getReportsStore); nothing reads it. */
class ReportsStore
