package notifications

/** Handed out by the app graph (AppComponent.notificationsRouter); nothing reads it. */
class NotificationsRouter
