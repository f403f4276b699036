package app.notifications.events

/**
 * What the notifications hub and the screen in its active tab tell each other.
 */
sealed interface ViewEvent

object BackPressed : ViewEvent
object DeleteConfirmed : ViewEvent
object DeleteSelectedHidden : ViewEvent
object DeleteSelectedShown : ViewEvent
object EditStarted : ViewEvent
object ScreenShown : ViewEvent
object SelectAllChecked : ViewEvent
object SelectAllUnchecked : ViewEvent
object SelectForDeletionHidden : ViewEvent
object SelectForDeletionShown : ViewEvent
object SelectionCleared : ViewEvent
data class SelectedCountChanged(val count: Int) : ViewEvent

/**
 * The hub and the screens of its tabs receive each other's events here.
 */
interface NotificationsScreen {
    fun onViewEvent(viewEvent: ViewEvent)
}
