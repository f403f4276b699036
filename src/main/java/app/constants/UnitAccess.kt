package app.constants

/** Access rights of the user to a unit (bits of "uacl"). */
enum class UnitAccess(private val bit: Long) {
    VIEW(0x1),
    VIEW_PROPERTIES(0x2);

    fun value(): Long = bit
}

/** Access rights of the user to a unit's connectivity and commands (bits of "uacl"). */
enum class UnitCommandAccess(private val bit: Long) {
    VIEW_CONNECTIVITY_SETTINGS(0x100000),
    EXECUTE_COMMANDS(0x1000000),
    VIEW_CMD(0x100000000),
    EDIT_CMD(0x200000000);

    fun value(): Long = bit
}
