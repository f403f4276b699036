/*
 * The controller builds its views in onCreateView and gets its presenter from the parent Host on
 * the first attach, then keeps it until onDestroy. Each attach requests the track with
 * loadTrackAt. The presenter answers through showCalendar, showHistory or showEvents, and tapping
 * a date requests that day with loadHistory. Tapping an event marks it, opens its details and asks
 * the host to show it clipped to the picked day. The event adapter and the presenter live as long
 * as the controller, while the binding and the calendar adapter live only as long as the view.
 */
package history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ControllerUnitHistoryBinding
import app.events.CalendarDate
import app.events.DatePeriodAdapter
import app.events.OnDateClickListener
import app.events.UnitEventAdapter
import app.events.UnitHistoryActions
import app.events.UnitHistoryView
import app.ui.BaseMvpView
import app.unitmenu.UnitChangeable
import app.util.OnEventClickListener
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.UnitEvent
import util.hide
import util.show
import java.util.Calendar

/**
 * The history page of the unit details: a strip of the last 361 days and the unit's events of
 * the picked day. A picked event goes to the host, which shows it on the map.
 */
class UnitHistoryController<T : UnitHistoryController.Host>(args: Bundle) : Controller(args), UnitHistoryView,
    UnitChangeable, BaseMvpView {

    /**
     * The unit details that hold the page.
     */
    interface Host {
        /**
         * The presenter the controller attaches to; it is requested once and then cached.
         */
        fun historyPresenter(): UnitHistoryActions

        /**
         * A null event together with a null interval clears what is shown.
         */
        fun showEvent(event: UnitEvent?, interval: Pair<Long, Long>?)

        fun showEventRange(start: UnitEvent?, end: UnitEvent?)

        fun showEventDetails(event: UnitEvent)

        fun requestRefresh(force: Boolean)

        fun onUnitsChanged()

        /**
         * The unit's actions menu; reload leaves the report out while the units are reloaded.
         */
        fun showActionsMenu(reload: Boolean)
    }

    /**
     * The ids go into the args bundle, from which unitId is read; the host is found through
     * parentController, not through this argument.
     */
    constructor(unitId: Long, unitName: String?, host: T) : this(Bundle().apply {
        putLong(KEY_UNIT, unitId)
        putString(KEY_NAME, unitName)
    })

    /**
     * When the key is missing from the bundle this reads 0.
     */
    private val unitId: Long = args.getLong(KEY_UNIT)
    /**
     * The binding is non-null only between onCreateView and onDestroyView.
     */
    private var binding: ControllerUnitHistoryBinding? = null
    /**
     * Kept across view recreation and destroyed in onDestroy.
     */
    private var presenter: UnitHistoryActions? = null
    /**
     * Created once and set on each new events list, so the loaded events survive view recreation.
     */
    private val eventAdapter = UnitEventAdapter()
    /**
     * Built for each view because it takes the calendar RecyclerView.
     */
    private var calendarAdapter: DatePeriodAdapter? = null
    /**
     * The day whose events are shown; event taps use it for the interval, and unit changes reload
     * it.
     */
    private var selectedDate: CalendarDate? = null

    /**
     * Looked up on every access; when the parent is not a Host, every host call is skipped.
     */
    private val host: Host?
        get() = parentController as? Host

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val viewBinding = ControllerUnitHistoryBinding.inflate(inflater, container, false)
        binding = viewBinding
        viewBinding.eventsRecyclerView.layoutManager = LinearLayoutManager(container.context)
        viewBinding.eventsRecyclerView.adapter = eventAdapter
        // The event is marked before the host is told, and a null day gives a null interval.
        eventAdapter.clickListener = object : OnEventClickListener<UnitEvent> {
            override fun onEventClick(selected: UnitEvent?, event: UnitEvent, view: View, currentPosition: Int, position: Int) {
                eventAdapter.selectedEvent = event
                host?.showEventDetails(event)
                host?.showEvent(event, selectedDate?.let { dayInterval(it) })
            }
        }
        // The calendar scrolls horizontally with reverse layout, so position 0, the first date
        // handed over, sits at the end edge.
        viewBinding.calendar.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.HORIZONTAL, true)
        calendarAdapter = DatePeriodAdapter(viewBinding.calendar, object : OnDateClickListener {
            override fun onDateClick(calendarDate: CalendarDate) = loadDay(calendarDate)
        }).also { viewBinding.calendar.adapter = it }
        return viewBinding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // The cached presenter is used if there is one, otherwise the host is asked and the answer
        // cached; with neither, nothing is attached or loaded.
        val historyPresenter = presenter ?: host?.historyPresenter()?.also { presenter = it } ?: return
        historyPresenter.attachView(this)
        binding?.progressBar?.show()
        // This runs on every attach, so returning to the page reloads the track.
        historyPresenter.loadTrackAt(unitId)
    }

    override fun onDetach(view: View) {
        // Detaching stops the presenter from calling back into a view that is gone.
        presenter?.detachView()
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        // Only view-bound references are dropped; eventAdapter keeps its events.
        binding = null
        calendarAdapter = null
        super.onDestroyView(view)
    }

    override fun onDestroy() {
        presenter?.destroy()
        super.onDestroy()
    }

    override fun showHistory(list: List<UnitEvent>) = showList(list)

    override fun showEvents(list: List<UnitEvent>) = showList(list)

    /**
     * The first date is marked and remembered but not requested here; an empty list leaves
     * selectedDate null.
     */
    override fun showCalendar(list: List<CalendarDate>) {
        calendarAdapter?.setDates(list)
        calendarAdapter?.selectPosition(0)
        selectedDate = list.firstOrNull()
    }

    /**
     * Only the progress bar is hidden; the list keeps its earlier events.
     */
    override fun showError() {
        binding?.progressBar?.hide()
    }

    override fun clearSelection() {
        eventAdapter.selectedEvent = null
        // -1 means that no row is remembered as last selected.
        eventAdapter.lastPosition = -1
        host?.showEvent(null, null)
    }

    /**
     * Reloads the picked day for the new unit; nothing happens before a day is picked.
     */
    override fun onUnitChanged() {
        selectedDate?.let(::loadDay)
    }

    private fun loadDay(date: CalendarDate) {
        // The day is set before the request, so taps during loading already use the new day's
        // interval.
        selectedDate = date
        binding?.progressBar?.show()
        presenter?.loadHistory(unitId, date.period)
    }

    private fun showList(list: List<UnitEvent>) {
        binding?.progressBar?.hide()
        eventAdapter.setEvents(list)
    }

    /**
     * The picked day from its start to its end, in ms.
     */
    private fun dayInterval(date: CalendarDate): Pair<Long, Long> {
        // date.time holds seconds, which is why it is multiplied by 1000. The calendar uses that
        // date's own time zone, so midnight is local to it.
        val day = Calendar.getInstance(date.time.timeZone).apply {
            timeInMillis = date.time.time * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The end is inclusive: a day starting at 1_700_000_000_000 ends at 1_700_086_399_999.
        return day.timeInMillis to day.timeInMillis + DAY_MS - 1
    }

    companion object {
        const val tag = "UnitHistoryController"

        private const val KEY_UNIT = "unit_id"
        private const val KEY_NAME = "unit_name"
        /**
         * 24 × 60 × 60 × 1000.
         */
        private const val DAY_MS = 86_400_000L
    }
}
