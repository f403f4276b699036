package app.ui

/**
 * An event that screens send to each other over the activity's EventBus.
 */
interface ControllerEvent
