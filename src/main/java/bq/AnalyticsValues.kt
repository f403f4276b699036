package bq

/** A count as an analytics parameter value. */
fun Int.toAnalyticsValue(): String = toString()
