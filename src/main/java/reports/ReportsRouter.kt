package reports

/** Handed out by the app graph (AppComponent.reportsRouter); nothing reads it. */
class ReportsRouter
