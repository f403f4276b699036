package app.mapflags

/**
 * The map display settings as one set of bits, a bit per MapFlag.
 */
object MapFlags {

    /**
     * Unit icons and unit names on, the rest off, as in the default user settings.
     */
    fun default(): Int = set(set(0, MapFlag.UNIT_ICON, true), MapFlag.UNIT_NAME, true)

    fun isSet(flags: Int, flag: MapFlag): Boolean = flags and (1 shl flag.ordinal) != 0

    fun set(flags: Int, flag: MapFlag, enabled: Boolean): Int {
        val bit = 1 shl flag.ordinal
        return if (enabled) flags or bit else flags and bit.inv()
    }
}
