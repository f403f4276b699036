package pushnotifications

/** Handed out by the app graph (AppComponent.getNotificationsBuilder); nothing reads it. */
class NotificationsBuilder
