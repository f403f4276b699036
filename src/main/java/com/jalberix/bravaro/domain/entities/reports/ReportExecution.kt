package com.jalberix.bravaro.domain.entities.reports

/** The last choices of the report screen. */
data class ReportExecutionPropertiesDomain(val templateId: Long? = null, val itemIds: List<Long> = emptyList(), val intervalType: Int = 0)

/** A built report: its tables by name and the text of each row. */
data class ReportResult(val templateId: Long, val tables: Map<String, List<String>> = emptyMap())
