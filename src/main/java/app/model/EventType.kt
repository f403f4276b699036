package app.model

/**
 * The type of a unit event, as the server codes it in UnitEvent.type. Callers read the code as
 * `code`, `code()` or `id` and look a type up with fromCode, fromId, fromType or from; all of them
 * are the same code.
 */
enum class EventType(val code: Int) {
    TRIP(1),
    PARKING(2),
    FUELING(3),
    THEFT(4),
    SPEEDING(5),
    REGISTERED_EVENT(6),
    IGNITION(7),
    CHARGING(8),
    NOTIFICATION(9),
    TOTAL(10),
    TOTAL_REGISTERED_EVENT(11);

    val id: Int
        get() = code

    fun code(): Int = code

    companion object {
        /**
         * Gives null for a code that no type has.
         */
        fun fromCode(code: Int): EventType? = entries.firstOrNull { it.code == code }

        fun fromId(id: Int): EventType? = fromCode(id)

        fun fromType(type: Int): EventType? = fromCode(type)

        fun from(type: Int): EventType? = fromCode(type)
    }
}
