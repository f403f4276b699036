/*
 * Returns the repository's report templates sorted by name, ignoring case.
 */
package wk

import app.repository.ReportRepository
import com.jalberix.bravaro.domain.entities.reports.Template
import core.BaseUseCase
import core.Resource
import core.ResultWrapper
import result.AssignmentResult

/**
 * The report templates of the session's resources, sorted by name.
 */
class GetReportTemplates(private val reportRepository: ReportRepository) : BaseUseCase<List<Template>>() {

    /**
     * 'alpha' precedes 'Beta' here, which a plain string sort would reverse.
     */
    override suspend fun run(): Resource<AssignmentResult, List<Template>> =
        ResultWrapper.success(reportRepository.getReportTemplates().sortedBy { it.name.lowercase() })
}
