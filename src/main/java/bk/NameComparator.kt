package bk

/**
 * Orders names alphabetically, ignoring case.
 */
class NameComparator : Comparator<String> {
    override fun compare(first: String, second: String): Int = first.compareTo(second, ignoreCase = true)
}
