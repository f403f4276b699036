/*
 * Declares report access: template and per-unit settings reads, running-state and last-result
 * properties, and executeReport, which returns a ReportResult and declares AppException,
 * IOException and ServiceException. getReportSettings and lastReportResult may be null, and both
 * properties are read-only.
 */
package app.repository

import app.core.AppException
import com.jalberix.bravaro.domain.entities.reports.ReportResult
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.reports.Template
import java.io.IOException
import ui.ServiceException

interface ReportRepository {
    fun getReportTemplates(): List<Template>
    val isReportRunning: Boolean
    val lastReportResult: ReportResult?
    fun getReportSettings(unitId: Long): ReportsSettings?
    @Throws(AppException::class, IOException::class, ServiceException::class)
    fun executeReport(
        unitId: Long,
        perfordance: Long,
        firstLine: String,
        id: Template,
        from: Long,
        to: Long,
        callback: String
    ): ReportResult
}
