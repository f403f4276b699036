package report

import app.repository.ReportRepository

/**
 * Whether a report is being built now; a second one is not offered meanwhile.
 */
class ReportExecutionChecker(private val reportRepository: ReportRepository) {
    fun isExecuting(): Boolean = reportRepository.isReportRunning
}
