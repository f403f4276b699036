package app.reports

/** A request to open the reports for units (ids) and an interval (ms). */
data class ReportLaunch(val ids: List<Long?>, val from: Long, val to: Long)
