/*
 * User actions on the notification edit screen, each handled by
 * NotificationTypeViewModel.handleUiEvent; Save only saves after validation passes.
 */
package notifications.type

sealed interface NotificationTypeUiEvent {

    data class EnterNotificationName(val notificationName: String) : NotificationTypeUiEvent

    data class ToggleEventRegistration(val eventRegistrationEnabled: Boolean) : NotificationTypeUiEvent

    object Save : NotificationTypeUiEvent
}
