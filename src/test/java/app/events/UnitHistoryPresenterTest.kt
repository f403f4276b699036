/*
 * Runs UnitHistoryPresenter against a DataGraph logged in to the test server. Messages for unit
 * 201 are seeded, the presenter is built from interactors over the graph's repositories, and a
 * recording HistoryView keeps what the presenter shows. loadTrackAt fills the calendar and today's
 * events, and loadHistory fills the history of a picked period. Results arrive on the main looper,
 * so awaitOnMainLooper polls the view's fields.
 */
package app.events

import app.interactor.GetEventsInteractor
import app.interactor.GetReportById
import app.interactor.GetSession
import app.interactor.GetUnitHistory
import app.interactor.PostAnalyticsEventInteractor
import app.model.EventType
import com.google.gson.JsonObject
import com.jalberix.bravaro.domain.entities.UnitEvent
import local.DataGraph
import local.awaitOnMainLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.ServerState

@RunWith(RobolectricTestRunner::class)
class UnitHistoryPresenterTest {
    private val graph = DataGraph()
    private val data = graph.data

    @After
    fun stop() = graph.stop()

    /**
     * Each field holds the last list shown; null or empty means nothing has been shown yet.
     * showError records nothing, so an error leaves the waits unsatisfied.
     */
    private class HistoryView : UnitHistoryView {
        var calendar: List<CalendarDate> = emptyList()
        var events: List<UnitEvent>? = null
        var history: List<UnitEvent>? = null
        override fun showHistory(list: List<UnitEvent>) {
            history = list
        }
        override fun showEvents(list: List<UnitEvent>) {
            events = list
        }
        override fun showCalendar(list: List<CalendarDate>) {
            calendar = list
        }
        override fun showError() {}
    }

    /**
     * Only x changes with time, so messages at different times have different positions. For
     * example, today + 600 gives 600 / 100000, so x = 13.406.
     */
    private fun message(t: Long, speed: Int) =
        ServerState.Message(unitId = 201, t = t, y = 52.5, x = 13.4 + t % 10_000 / 100_000.0, s = speed, params = JsonObject())

    @Test
    fun theUnitsEventsOfTheServerDayAndOfAPickedDayAreListed() {
        // Truck 1 parked, drove and parked again today; yesterday it only stood.
        val today = 1_719_990_000L
        // The messages are a stop one day earlier, then stopped, 40, 50 and stopped again at
        // 10-minute steps today.
        graph.server.state.messages.addAll(
            listOf(message(today - 86_400, 0), message(today, 0), message(today + 600, 40), message(today + 1200, 50), message(today + 1800, 0))
        )
        graph.login()
        val presenter = UnitHistoryPresenter(
            GetUnitHistory(data.unitEventRepository, data.unitRepository), GetEventsInteractor(data.positionRepository),
            GetSession(data.sessionRepository), GetReportById(data.reportRepository),
            PostAnalyticsEventInteractor(data.analyticsRepository), data.viewSubscriber
        )
        val view = HistoryView()
        presenter.attachView(view)

        presenter.loadTrackAt(201)
        awaitOnMainLooper { view.events != null && view.calendar.isNotEmpty() }
        // 361 calendar entries running from period 0 back to -360.
        assertEquals(361, view.calendar.size)
        assertEquals(0 to -360, view.calendar.first().period to view.calendar.last().period)
        assertEquals(listOf(EventType.PARKING, EventType.TRIP, EventType.PARKING), view.events!!.map { EventType.fromCode(it.type) })

        // calendar[1] is one period back from 0; only the single stop falls there, so the history
        // holds one parking.
        presenter.loadHistory(201, view.calendar[1].period)
        awaitOnMainLooper { view.history != null }
        assertEquals(listOf(EventType.PARKING), view.history!!.map { EventType.fromCode(it.type) })
    }
}
