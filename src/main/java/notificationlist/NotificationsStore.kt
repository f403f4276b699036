package notificationlist

/** Handed out by the app graph (AppComponent.getNotificationsStore); nothing reads it. */
class NotificationsStore
