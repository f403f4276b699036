package bq

import app.common.analyticsCountValue

/** A count as an analytics parameter value. */
fun Int.toAnalyticsValue(): String = analyticsCountValue(this)
