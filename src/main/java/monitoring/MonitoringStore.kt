package monitoring

/** Handed out by the app graph (AppComponent.monitoringStore); nothing reads it. */
class MonitoringStore
