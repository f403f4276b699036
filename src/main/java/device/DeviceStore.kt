package device

/** Handed out by the app graph (AppComponent.deviceStore); nothing reads it. */
class DeviceStore
