package usecases

/** Handed out by the app graph (AppComponent.getNotificationsUseCase); nothing reads it. */
class NotificationsUseCase
