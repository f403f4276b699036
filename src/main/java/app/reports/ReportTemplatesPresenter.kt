/*
 * Loads report templates for a view and shows them, an empty state or a loading error. Loading
 * runs through getTemplates, whose result is folded into the failure or success handler. The view
 * is reached through withView. Besides the view's own calls to refreshTemplates or
 * onTemplateSelected, a reload happens on each REPORT_TEMPLATES_UPDATE event subscribed on attach.
 */
package app.reports

import bk.Resource2
import app.common.analyticsCountLabel
import result.AssignmentResult
import app.ui.EventBinder
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.reports.Template as ReportTemplate
import events.AccountBadgeEvent
import events.ViewSubscriber
import app.interactor.PostAnalyticsEventInteractor
import so.ListHelper
import wk.GetReportTemplates

class ReportTemplatesPresenter(
    private val getTemplates: GetReportTemplates,
    private val postEvent: PostAnalyticsEventInteractor,
    private val subscriber: ViewSubscriber
) : EventBinder<ReportTemplatesView>(subscriber),
    ReportTemplatesActions {

    override fun onViewAttached(view: ReportTemplatesView) {
        super.onViewAttached(view)
        // The subscription is made on every attach, after super.onViewAttached.
        subscribe(AccountBadgeEvent.REPORT_TEMPLATES_UPDATE) { loadTemplates() }
    }
    private fun loadTemplates() {
        refreshTemplates()
    }

    private fun handleTemplatesResult(result: Resource2<AssignmentResult, List<ReportTemplate>>) = result.fold(::onTemplatesFailed, ::onTemplatesReceived)

    /**
     * The failure value is not inspected; any failure shows the same loading error.
     */
    private fun onTemplatesFailed(failure: AssignmentResult) = withView(::showError)

    private fun showError(view: ReportTemplatesView) = view.showLoadingError()

    private fun onTemplatesReceived(list: List<ReportTemplate>) = withView { showTemplates(list, it) }

    private fun showTemplates(list: List<ReportTemplate>?, view: ReportTemplatesView) {
        // Null and an empty list both show the empty state.
        if (!list.isNullOrEmpty()) {
            view.showTemplates(ListHelper.toItems(list))
        } else {
            view.showEmptyState()
        }
    }


    override fun refreshTemplates(objectTemplate: ObjectTemplate?) {
        getTemplates.execute(::handleTemplatesResult)
    }

    /**
     * searchType only picks the analytics label. onSearchSent ignores the result of posting the
     * event.
     */
    override fun onSearch(searchType: Int) {
        postEvent.withEvent(AnalyticsEvent("search", "reports", analyticsCountLabel(searchType)))
        .execute(::onSearchSent)
    }

    private fun onSearchSent(result: Resource2<*, *>) = Unit

    /**
     * Shown or done: the templates are loaded again, the chosen one among them.
     */
    override fun onTemplateSelected(template: ObjectTemplate?) = refreshTemplates(template)

    override fun onSearchFocused(itemCount: Int) = onSearch(itemCount)
}
