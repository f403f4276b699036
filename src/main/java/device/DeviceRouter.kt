package device

/** Handed out by the app graph (AppComponent.deviceRouter); nothing reads it. */
class DeviceRouter
