package deviceinfo

/** Handed out by the app graph (AppComponent.getDeviceInfoProvider); nothing reads it. */
class DeviceInfoProvider
