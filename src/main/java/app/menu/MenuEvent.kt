package app.menu

import app.ui.ControllerEvent

/** Requests to the navigation menu. */
sealed interface MenuEvent : ControllerEvent {
    /** Close the menu panel. */
    object Close : MenuEvent
}
