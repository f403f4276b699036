package app.common

/**
 * A count as analytics labels it: the range it falls in, such as "0", "1-10" or "500+".
 */
fun analyticsCountLabel(count: Int): String = when {
    count <= 0 -> "0"
    count <= 10 -> "1-10"
    count <= 50 -> "11-50"
    count <= 100 -> "51-100"
    count <= 500 -> "101-500"
    else -> "500+"
}

/**
 * A count as an analytics property value: the number itself.
 */
fun analyticsCountValue(count: Int): String = count.toString()
