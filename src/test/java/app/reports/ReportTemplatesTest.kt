/*
 * Checks that ReportTemplatesPresenter lists the report templates of the session's resources. The
 * test fetches resources from a local test server with a data-flags query and stores their
 * templates in the GeoTestSession's session. It then builds the presenter on a repository over
 * that session, with a View that records what it is shown. Selecting no template makes the
 * presenter load and show the list, which the test awaits on the main looper.
 */
package app.reports

import app.analytics.CompositeAnalytics
import app.analytics.TrackerAnalyticsRepository
import app.geofences.GeoFenceApiImpl
import app.interactor.PostAnalyticsEventInteractor
import app.item.ReportTemplatesRepository
import api.HttpClient
import androidx.test.core.app.ApplicationProvider
import events.EventObservable
import events.ViewSubscriber
import hn.GeoTestSession
import hn.awaitMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ui.UrlHelper
import wk.GetReportTemplates

@RunWith(RobolectricTestRunner::class)
class ReportTemplatesTest {

    private val stand = GeoTestSession()

    @After
    fun stop() = stand.server.stop()

    /**
     * Records only the templates shown; the other view callbacks do nothing.
     */
    private class View : ReportTemplatesView {
        var templates: List<ObjectTemplate>? = null
        override fun showTemplates(templates: List<ObjectTemplate>?) {
            this.templates = templates
        }
        override fun showEmptyState() {}
        override fun showNoTemplatesText() {}
        override fun onDoneClicked() {}
        override fun showLoadingError() {}
    }

    @Test
    fun templatesOfTheResourcesAreListedByNameWithTheirObjectKind() {
        // After login the resources' report templates are kept in the session.
        val spec = """{"spec":[{"type":"type","data":"avl_resource","flags":8193,"mode":0}]}"""
        // Fetches avl_resource items with the session's id. Their report templates are merged into
        // one list for the session, with a null list counted as empty.
        val resources = GeoFenceApiImpl(HttpClient()).fetchDataFlags(100, UrlHelper().getApiUrl(), spec, stand.session.sessionId).unwrap()
        stand.session.setReportTemplates(resources.flatMap { it.reportTemplates.orEmpty() })
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val presenter = ReportTemplatesPresenter(
            GetReportTemplates(ReportTemplatesRepository(stand.session)),
            PostAnalyticsEventInteractor(TrackerAnalyticsRepository(context, CompositeAnalytics(false, false, false))),
            ViewSubscriber(EventObservable())
        )
        val view = View()
        presenter.attachView(view)

        // onTemplateSelected(null) starts the loading here, and the view is filled asynchronously.
        presenter.onTemplateSelected(null)
        awaitMain { view.templates != null }

        // Names come back in alphabetical order, and each template keeps its own object kind, so
        // Group mileage is the one for groups.
        assertEquals(listOf("Fuel", "Group mileage", "Trips"), view.templates!!.map { it.name })
        assertEquals(listOf(ItemType2.UNITS, ItemType2.GROUPS, ItemType2.UNITS), view.templates!!.map { it.itemType })
    }
}
