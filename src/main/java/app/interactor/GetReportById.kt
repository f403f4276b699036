/*
 * Loads the ReportsSettings for an id supplied through setReportId, which returns the instance for
 * chaining. The wrapped result may be null.
 */
package app.interactor

import app.repository.ReportRepository
import core.BaseUseCase
import core.ResultWrapper
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings

class GetReportById constructor(
    private val reportsRepository: ReportRepository
) : BaseUseCase<ReportsSettings?>() {

    private var reportId: Long? = null

    override suspend fun execute(): ResultWrapper<ReportsSettings?> {
        // reportId!! throws if setReportId was never called before execute.
        return ResultWrapper.success(reportsRepository.getReportSettings(unitId = reportId!!))
    }

    fun setReportId(
        reportId: Long
    ): GetReportById {
        this.reportId = reportId
        return this
    }
}
