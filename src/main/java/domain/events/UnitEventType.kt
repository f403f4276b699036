package domain.events

/**
 * An action a notification template takes when it fires; value is the action type the server
 * names it by.
 */
enum class UnitEventType(val value: String) {
    REGISTER_EVENT_FOR_UNIT("event")
}
