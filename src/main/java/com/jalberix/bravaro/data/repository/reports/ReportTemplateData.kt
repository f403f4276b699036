package com.jalberix.bravaro.data.repository.reports

/** A report template of a resource; bindings are the items it is bound to, filled by report/get_report_data. */
class ReportTemplateData(val resourceId: Long, val id: Long, val name: String, val itemType: String, var bindings: List<Long>? = null)

/** The bindings of one report template. */
data class ReportTemplateDetailsData(val id: Long, val bindings: List<Long>)
