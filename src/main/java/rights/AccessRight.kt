package rights

/**
 * Access rights of the user to an item, as bits of the item's access level.
 */
enum class AccessRight(private val bit: Int) {
    VIEW(0),
    EXEC_REPORTS(24);

    fun mask(): Long = 1L shl bit
}
