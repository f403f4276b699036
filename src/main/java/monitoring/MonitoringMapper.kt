package monitoring

/** Handed out by the app graph (AppComponent.getMonitoringMapper); nothing reads it. */
class MonitoringMapper
