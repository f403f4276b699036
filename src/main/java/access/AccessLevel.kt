package access

/** Access rights of the user to a unit that the video screens check (bits of "uacl"). */
enum class AccessLevel(val value: Long) {
    /** Changing the unit's settings for other users, such as which cameras they see. */
    EDIT_OTHER(0x80000)
}
