package app.monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.binding.UnitsFragmentBinding
import app.callbacks.UnitsHeaderCallbacks
import commands.CommandsController
import app.dialogs.Dialogs
import drivers.AssignDriverController
import app.filters.FilterEvent
import io.MonitoringController
import app.map.UnitListEvent
import app.model.PlaybackUnit
import map.MapEvents
import app.ui.BaseViewStateScreen
import app.ui.ControllerEvent
import app.ui.EventListener
import app.ui.MonitoringScreen
import app.ui.ScreenEventDispatcher
import app.ui.SearchTitleListener
import app.widgets.SwipeToDeleteCallback
import app.widgets.UnitActionCallback
import util.hide
import util.show
import util.setVisible as showIf
import app.widgets.showOnMap
import com.poweriotsolutions.powernav.R
import com.jalberix.bravaro.presentation.MainActivity
import java.util.Locale

/**
 * The fragment is both the view for its presenter and the handler of PlaybackActions, so the
 * adapter receives this instance as its third argument; retainPresenter only changes how
 * createPresenter sets up the presenter.
 */
class UnitsFragment(private val retainPresenter: Boolean = false) :
        BaseViewStateScreen<PlaybackActions, UnitsActions, UnitsViewState>(), PlaybackActions,
        MonitoringScreen {

    private lateinit var binding: UnitsFragmentBinding
    lateinit var unitsAdapter: UnitsAdapter
    private var countListener: SearchTitleListener? = null
    /**
     * Set by onSelectAllRequested and used by the next showUnits to select every row; any header
     * action clears it so a later load does not select everything.
     */
    private var pendingSelectAll: Boolean = false
    /**
     * notifyEmptyState does nothing while this is false.
     */
    private var active: Boolean = true
    private var adapterDetached: Boolean = false

    // Swipe-to-delete helper; null when the screen is not attached to an activity
    private val touchHelper: ItemTouchHelper? by lazy {
        activity?.let {
            ItemTouchHelper(SwipeToDeleteCallback(it, unitsAdapter,
                    R.color.background_neutral,
                    R.drawable.ic_delete_from_list))
        }
    }

    private val eventListener: EventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            // A filter change, a map reset or a driver-assignment reset invalidates the shown
            // list, so the progress state is raised and the selection is dropped.
            if (controllerEvent is FilterEvent.Changed
                    || controllerEvent == MapEvents.Reset
                    || controllerEvent == AssignDriverController.Reset) {
                notifyEmptyState(true)
                unitsAdapter.clearSelection()
            }
        }
    }

    /**
     * Blocks a second details screen while one is being opened; onShownToUser and resetDialogFlag
     * clear it.
     */
    var dialogPending = false

    override fun getEventListener(): EventListener = eventListener

    override fun showAddUnitsDialog() {
        activity?.apply {
            Dialogs.showConfirmDialog(this,
                    "Add new units?",
                    { presenter.onAddNewUnitsClicked() },
                    { presenter.onClearNewUnitsClicked() })
        }
    }

    override fun onShownToUser(visibility: Boolean) {
        activity?.let {
            // The flag is cleared only while the fragment is attached to an activity.
            dialogPending = false
        }
        if (visibility) {
            // A count of 0 gives the title with its digit removed (see formatSearchResultsTitle),
            // so no stale count shows while the list reloads.
            countListener?.onTitleChanged(formatSearchResultsTitle(0))
            presenter.refresh(true)
            presenter.observeHostingModeChanges()
        }
    }

    override fun resetDialogFlag() {
        dialogPending = false
    }

    override fun onFocusChanged(visibility: Boolean) {
        // The refresh argument is true only when the adapter holds no rows, so a populated list is
        // not forced to reload on a focus change.
        presenter.refresh(unitsAdapter.itemCount == 0)
        countListener?.onTitleChanged(formatSearchResultsTitle(0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = UnitsFragmentBinding.inflate(inflater, container, false)

        unitsAdapter = UnitsAdapter(
                binding.unitsRecyclerView,
                object : UnitActionCallback<PlaybackUnit> {
                    override fun onAction(item: PlaybackUnit, v: View, action: Int) {
                        when (action) {
                            R.id.itemSendCommand -> {
                                presenter.sendCommand(item)
                                (activity as MainActivity).openController(CommandsController(longArrayOf(item.id)))
                            }
                            R.id.itemBuildTrack -> {
                                presenter.trackUnit(item)
                            }
                            R.id.itemMakeReport -> {
                                presenter.reportFromMenu(listOfNotNull(item.id))
                            }
                            R.id.copyCoordinates -> {
                                // Locale.US keeps a dot as the decimal separator whatever the
                                // device locale, giving text such as 52.5200000, 13.4050000 with
                                // seven decimals.
                                val coordinates = String.format(Locale.US, "%.7f, %.7f", item.location?.latitude, item.location?.longitude)
                                presenter.copyCoordinates(coordinates)
                            }
                            R.id.itemShareLocation -> {
                                presenter.shareLocation(longArrayOf(item.id))
                            }

                            R.id.itemNavigationApps -> {
                                presenter.openMaps(item.location?.latitude, item.location?.longitude)
                            }
                            R.id.itemEditUnit -> {
                                presenter.editUnit(item)
                            }
                            R.id.itemAssignDriver -> {
                                (activity as? MainActivity)?.let {
                                    it.openController(AssignDriverController(item))
                                }
                            }
                            else -> {
                                // This returns from onAction only, so repeated taps on a row do
                                // nothing until the flag is cleared.
                                if (dialogPending) return
                                dialogPending = true
                                activity?.let {
                                    ScreenEventDispatcher.dispatchEvent(
                                            it,
                                            MonitoringController.ShowUnitDetails(
                                                    item.id,
                                                    item.name,
                                                    item
                                            )
                                    )
                                }
                            }
                        }
                    }
                },
                object : UnitsHeaderCallbacks {
                    override fun onClearNewUnits() {
                        pendingSelectAll = false
                        presenter.onClearNewUnitsClicked()
                    }

                    override fun onSkip() {
                        pendingSelectAll = false
                        presenter.skipPromoCard()
                    }

                    override fun onConfirm() {
                        pendingSelectAll = false
                        presenter.skipPromoCard()
                        presenter.openPromo()
                    }
                },
                this
        )

        // Rows can be selected, which the select-all and reset logic depends on.
        unitsAdapter.setSelectable(true)

        binding.unitsRecyclerView.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator = null
            layoutManager = LinearLayoutManager(binding.root.context)
            adapter = unitsAdapter
            setHasFixedSize(true)
            // View type 0 gets an unlimited recycle pool, so the recycler does not discard and
            // re-inflate rows of that type.
            recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The keyboard is hidden on every scroll state change, including the change
                    // back to idle.
                    hideKeyboardSoon()
                }
            })
        }

        unitsAdapter.apply {
            registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Only whole-data changes reach this callback; range notifications such as item
                // inserts or removals do not, so the published count follows full reloads.
                override fun onChanged() {
                    super.onChanged()
                    activity?.apply {
                        ScreenEventDispatcher.dispatchEvent(this, UnitListEvent.UnitsCountChanged(unitsAdapter.itemCount))
                    }
                }
            })
        }

        return binding.root
    }

    override fun createPresenter(): UnitsActions {
        // When retainPresenter is true, the presenter's initial load is stopped.
        val presenter = component.getUnitsMonitoringPresenter()
        if (retainPresenter) {
            presenter.stopInitialLoad()
        }
        return presenter
    }

    override fun createViewState(): UnitsViewState {
        return UnitsViewState()
    }

    override fun showUnits(units: List<PlaybackUnit>, notify: Boolean) {
        // The empty hint is toggled only when no search query is active, so an empty search result
        // does not show the no-units hint.
        if (unitsAdapter.query.isNullOrEmpty()) {
            showIf(units.isEmpty(), binding.noUnitsHint)
        }

        unitsAdapter.apply {
            // The presenter is attached on every delivery, so the adapter always has it before new
            // rows are bound.
            attachPresenter(presenter)
            // Select-all is applied only when the list is non-empty; pendingSelectAll stays true
            // until a header action clears it.
            setSelectAll(pendingSelectAll && units.isNotEmpty())
            setUnits(units)
        }

        binding.unitsRecyclerView.invalidate()
        // At most the first 15 units are stored in the view state; for example, 40 units give
        // indices 0 to 14. The ArrayList copies the subList view into its own list.
        getViewState()?.setUnits(ArrayList(units.subList(0, if (units.size > 15) 15 else units.size)))
        countListener?.onTitleChanged(formatSearchResultsTitle(units.size))
        if (notify) {
            (activity as? MainActivity)?.eventBus?.dispatch(MonitoringController.UnitsLoaded)
        }
    }

    fun updateEmptyHint(howMany: Int) {
        // The hint is shown only when the count becomes 0 and hidden only when the count is
        // non-zero, so repeated calls with the same count leave it unchanged.
        if (binding.noUnitsHint.visibility == View.VISIBLE) {
            if (howMany != 0) {
                binding.noUnitsHint.hide()
            }
        } else {
            if (howMany == 0) {
                binding.noUnitsHint.show()
            }
        }
    }

    override fun showLocationOnMap(x: Double, y: Double) {
        (activity as? MainActivity).showOnMap(x, y, 0)
    }

    /**
     * Returns null when detached. For a count of 0, every "0" character in the formatted text is
     * removed, so the title shows no number.
     */
    fun formatSearchResultsTitle(unitsCount: Int): String? {
        var result = activity?.let {
            String.format(activity!!.resources.getString(R.string.search_among_units), unitsCount)
        }
        if (result != null && unitsCount == 0) {
            result = result.replace("0", "")
        }
        return result
    }

    override fun showPromo() {
        unitsAdapter.showPromo()
    }

    /**
     * Search text goes to the presenter, which reloads the units, while message filters the rows
     * already in the adapter.
     */
    override fun notice(s: String?) {
        presenter.searchUnits(s)
    }

    /**
     * Reports the progress state for this screen on the activity event bus; when isEmpty is true
     * the hint is also hidden so it does not show while loading.
     */
    override fun notifyEmptyState(isEmpty: Boolean) {
        if (active) {
            (activity as? MainActivity)?.apply {
                eventBus?.dispatch(MonitoringController.OnChangeProgressBarState(isEmpty, UnitsFragment::class))
            }
            if (isEmpty) {
                binding.noUnitsHint.hide()
            }
        }
    }

    override fun addListener(listener: SearchTitleListener?) {
        this.countListener = listener
    }

    override fun onPullRefresh() {
        presenter.refresh(true)
        countListener?.onTitleChanged(formatSearchResultsTitle(0))
    }

    override fun onSelectAllRequested() {
        pendingSelectAll = true
    }

    override fun setAdapterDetached(detached: Boolean) {
        // Before a view exists there is no binding to attach to, so the call is ignored, and the
        // detached state is not recorded either.
        if (view != null) {
            adapterDetached = detached
            if (detached) {
                // Attaching to null removes swipe-to-delete from the list; passing false attaches
                // it again to this fragment's recycler.
                touchHelper?.attachToRecyclerView(null)
            } else {
                touchHelper?.attachToRecyclerView(binding.unitsRecyclerView)
            }
        }
    }

    override fun message(text: String) {
        // Filtering runs through the adapter's Filter, whose results are delivered asynchronously,
        // so rows update after this returns.
        unitsAdapter.filter.filter(text)
    }

}
