package util

/**
 * A count as the lists and map badges show it, in the device's digits.
 */
fun formatCount(count: Int): String = "%d".format(count)
