package comparators

import java.text.Collator

/**
 * Orders names as the user's language sorts them, ignoring case.
 */
class NameComparator : Comparator<String> {
    private val collator = Collator.getInstance().apply { strength = Collator.SECONDARY }

    override fun compare(a: String, b: String): Int = collator.compare(a, b)
}
