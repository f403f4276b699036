package time

/**
 * A moment in ms since the epoch.
 */
data class Timestamp(val value: Long) {

    /** The moment ms later. */
    fun plus(ms: Long): Timestamp = Timestamp(value + ms)

    fun toSeconds(): Long = value / 1000
}
