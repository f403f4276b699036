package bq

/**
 * The analytics labels of a search among units.
 */
object SearchLabels {
    fun forQuery(count: Int, text: String): String = "$text ($count)"

    fun forCount(count: Int): String = count.toString()
}
