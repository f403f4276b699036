/*
 * Hosts the monitoring screen, which pairs a map child controller (MonitoringMapController) in one
 * Conductor child router with a sliding-up card stack in a second router, and keeps the two in
 * step. Cards and the map report through ControllerEvents that reach controllerListener, which
 * turns map.MapEvents into this screen's own events and then drives map tabs, items, selection and
 * padding as well as the panel state. Units delivered to onUnitsLoaded are stored in `units`, and
 * map items are rebuilt from that list whenever a unit card opens or closes. Each panel change is
 * saved into monitoringSettings and reapplied by a posted restore after onSettingsChanged.
 * TrackViewModel state, collected from onCreateView, toggles a processing bar, shows snackbars or
 * opens the track player.
 */
package io

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import binding.MonitoringBinding
import app.monitoring.UnitsFragment
import app.monitoring.UnitsFragment as CardContentController
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import map.MapActions
import map.MapEvents
import map.cluster.Cluster
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout.State
import com.poweriotsolutions.powernav.R
import comparators.NameComparator
import app.model.PlaybackUnit
import entities.UnitItem
import io.MonitoringMapController.Companion.Tab
import kotlinx.coroutines.launch
import app.map.BaseMapController
import map.MapListener
import map.PanelListener
import app.map.RefreshListener
import map.SelectionListener
import map.UnitListController
import app.model.EventType
import model.MapUnitItem
import navigation.setBottomNavigationVisible
import app.track.model.TrackPlayerParameters
import app.milaria.MilaRiaController
import snackbar.showSnackbar
import io.MonitoringCardController
import io.MonitoringCardController as CardTabController
import app.track.TrackViewModel
import app.track.TrackViewModel.TrackState
import app.track.player.TrackPlayerController
import app.ui.BaseMvpView
import app.ui.BaseViewStateScreen
import app.ui.ControllerEvent
import app.ui.EventListener
import app.ui.ScreenEventDispatcher
import app.unitmenu.UnitDetailsController
import app.unitmenu.UnitDetailsController.Companion.SummaryState
import util.MerginChangeListener
import time.Timestamp
import util.dp
import util.hide
import util.isLightStatusBar
import util.setLightStatusBar
import util.show
import kotlin.reflect.KClass

/**
 * Registers itself in onCreateView as the map, selection, panel and refresh listener of
 * monitoringMapController, and is handed to each UnitListController it pushes.
 */
class MonitoringController: BaseViewStateScreen<MonitoringView, MonitoringPresenter, MonitoringViewState>(),
        MonitoringView,
        MapListener,
        PanelListener,
        SelectionListener,
        UnitListController.Listener,
        RefreshListener {

    /**
     * Throws if the activity is not a MainActivity. It is read only by showTrackCard, and lazy
     * keeps the first result.
     */
    private val mainActivity : MainActivity by lazy {
        (activity as? MainActivity) ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * Lazy also caches a null here. If the first read happens while no MainActivity is attached,
     * this stays null for the controller's lifetime, and every `cardPresenter?.` call becomes a
     * no-op.
     */
    private val cardPresenter: TrackViewModel? by lazy {
        (activity as? MainActivity)?.trackViewModel
    }

    /**
     * Assigned in onCreateView. Any method that touches the views before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: MonitoringBinding

    /**
     * Created in onCreateView, or recovered by its tag from the child router when that router
     * already has a root.
     */
    lateinit var monitoringMapController: MonitoringMapController

    /**
     * Router of the sliding panel container. Its root is the MonitoringCardController, and unit
     * details or MilaRia controllers are pushed above that root.
     */
    private var cardRouter: Router? = null
    private var monitoringCardController: MonitoringCardController? = null
    /**
     * Stays true until restoreInitialPanelState runs. While it is true, panel changes are not
     * saved into monitoringSettings and do not trigger presenter.onPanelClosed.
     */
    private var isInitialStateNeeded = true
    /**
     * Holds the status bar lightness captured the first time the screen becomes visible on top. It
     * is written back on detach or when the screen is hidden, and it is never reset to null, so
     * the first captured value is kept.
     */
    private var savedLightStatusBar: Boolean? = null
    /**
     * Last value passed to setStatusBarVisible. onMapShown changes the status bar only while this
     * is true.
     */
    private var isVisible = false
    /**
     * Id of the unit whose details card is open, or null while no details card is open. When map
     * items are rebuilt, only the unit with this id is flagged as selected.
     */
    private var selectedUnitId: Long? = null
    /**
     * Cleared by applyMinClosedHeight. With unit details not on top, the next panel change sets it
     * back to true without calling presenter.onPanelClosed. Later changes do call it.
     */
    private var isPanelClosed: Boolean = true
    /**
     * A one-change skip used while unit details are on top. The first change only sets this to
     * true, and the second calls presenter.onPanelClosed. It is cleared by applyMinClosedHeight,
     * setPanelStateDeferred and onDetach, and by any change while details are not on top.
     */
    private var isUnitsLoading: Boolean = false
    private lateinit var childRouter: Router
    /**
     * Replaced as a whole by onUnitsLoaded. It supplies the units for map items and for
     * openUnitDetails lookups by id.
     */
    private val units = mutableListOf<PlaybackUnit>()
    /**
     * Replaced by onSettingsChanged. Its state is overwritten on panel changes while the
     * monitoring card is shown.
     */
    private var monitoringSettings: MonitoringCardSettingsDomain = MonitoringCardSettingsDomain()

    /**
     * The presenter comes from the injected component.
     */
    override fun createPresenter(): MonitoringPresenter {
        return component.monitoringPresenter()
    }

    override fun createViewState(): MonitoringViewState {
        return MonitoringViewState()
    }

    /**
     * Handed out through getEventListener. Event types not listed are ignored. Each map.MapEvents
     * case calls onEvent again with the matching screen event. SetSheetState maps across by
     * ordinal, so both state enums must list their states in the same order.
     */
    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            when (controllerEvent) {
                is OnChangeProgressBarState -> updateProgressBar(controllerEvent, controllerEvent.from)
                is UnitsLoaded -> {
                    // The map is refreshed first, and only then is its loading indicator turned
                    // off.
                    monitoringMapController.refreshMonitoring()
                    monitoringMapController.setLoading(false)
                }
                is ShowUnitDetails -> openUnitDetails(controllerEvent.unitId, controllerEvent.unitName,
                        controllerEvent.unit, controllerEvent.summaryScreen, controllerEvent.itemPositionOnSummary)
                is ShowMilaRia -> pushMilaRia(controllerEvent.unitId, controllerEvent.sensorId,
                        controllerEvent.sensorName)
                is ToggleBottomNavigationBar ->
                    this@MonitoringController.setBottomNavigationVisible(controllerEvent.visible)
                is UpdateSlidingUpPanelState -> setPanelStateDeferred(controllerEvent.state)
                is UpdateSlidingUpPanel -> applyMinClosedHeight(controllerEvent.minClosedHeightPx)
                is DisableSlidingUpPanelState -> setUnusedPanelState(controllerEvent.state)
                is CreateEventMarker -> {
                    // A fully opened panel drops to Opened before the marker is placed on the map.
                    collapseIfFullyOpened()
                    monitoringMapController.createEventMarker(controllerEvent.event)
                }
                is CreateSpeedingEvent -> {
                    // Uses the same collapse step as CreateEventMarker, then draws the event and
                    // its parent trip together.
                    collapseIfFullyOpened()
                    monitoringMapController.createSpeedingEvent(controllerEvent.speedingEvent, controllerEvent.parentTripEvent)
                }
                is OnEventSelected -> {
                    val event = controllerEvent.event
                    // A null event clears the map's track selection and both ends of the time
                    // range.
                    if (event == null) {
                        monitoringMapController.setEventSelected(false)
                        cardPresenter?.setFromTime(null)
                        cardPresenter?.setToTime(null)
                    } else {
                        // Only TOTAL or TRIP events that have a non-empty track count as a track.
                        // For example, a TRIP event with an empty track gives false.
                        val isTrack = event.run {
                            (type == EventType.TOTAL.code || type == EventType.TRIP.code) && this.track.isNotEmpty()
                        }
                        monitoringMapController.setEventSelected(isTrack)
                        // TOTAL events take their range from dayInterval, and both ends become
                        // null when dayInterval is null. All other events use their own from/to
                        // timeMs.
                        if (event.type == EventType.TOTAL.code) {
                            cardPresenter?.setFromTime(controllerEvent.dayInterval?.let { Timestamp(it.first) })
                            cardPresenter?.setToTime(controllerEvent.dayInterval?.let { Timestamp(it.second) })
                        } else {
                            cardPresenter?.setFromTime(controllerEvent.event.from?.let { Timestamp(it.timeMs) })
                            cardPresenter?.setToTime(controllerEvent.event.to?.let { Timestamp(it.timeMs) })
                        }
                    }
                }
                is OnUnitDetailClosed -> {
                    // Closing the details card clears the selected unit and calls onRetry on the
                    // card that is now on top.
                    selectedUnitId = null
                    cardPresenter?.setUnit(null)
                    initCardController(cardRouter)
                    setBottomNavigationVisible(true)
                    // Items are rebuilt through the one-argument createUnitItem, so none is
                    // flagged as selected. Units that yield null are dropped.
                    val items = units.mapNotNull { unit ->
                        monitoringMapController.createUnitItem(unit)
                    }
                    // The map returns to the monitoring tab, shows the units and fits its bounds
                    // to the new cluster items.
                    monitoringMapController.setTab(Tab.MAP_MONITORING)
                    monitoringMapController.setUnitsVisible(true)
                    monitoringMapController.setClusterItems(items)
                    monitoringMapController.fitBounds()
                }
                is UnitDetailsChanged -> {
                    // Records the unit shown by the details card and stops the map loading
                    // indicator.
                    selectedUnitId = controllerEvent.unitId
                    monitoringMapController.setLoading(false)
                    // Any non-zero detailsTab switches the map to history. Tab 0 switches it to
                    // unit info.
                    if (controllerEvent.detailsTab != 0) {
                        monitoringMapController.setTab(Tab.MAP_UNIT_HISTORY)
                    } else {
                        monitoringMapController.setTab(Tab.MAP_UNIT_INFO)
                        // A pending map selection, if there is one, is moved into setUnit and then
                        // cleared, before the current unit item is shown.
                        monitoringMapController.selectedUnit()?.let {
                            monitoringMapController.setUnit(it)
                            monitoringMapController.setSelectedUnit(null)
                        }
                        monitoringMapController.setUnitsVisible(true)
                        val unitItem = monitoringMapController.currentUnitItem()
                        unitItem?.let { monitoringMapController.showUnit(it) }
                    }
                }
                is CenterOnUnit -> {
                    // Collapses the panel, then runs the full onRefresh sequence, which ends by
                    // dispatching UnitCentered.
                    collapseIfFullyOpened()
                    onRefresh()
                }
                // The unit details card speaks in map.MapEvents; each is handled as the monitoring
                // event it stands for.
                is MapEvents.UnitDetailsClosed -> onEvent(OnUnitDetailClosed)
                is MapEvents.UnitTabChanged -> onEvent(UnitDetailsChanged(controllerEvent.unitId, controllerEvent.tab))
                is MapEvents.SetSheetHeight -> onEvent(UpdateSlidingUpPanel(controllerEvent.heightPx))
                is MapEvents.SetSheetState -> onEvent(UpdateSlidingUpPanelState(State.entries[controllerEvent.state.ordinal]))
                is MapEvents.ShowUnitEvent -> onEvent(OnEventSelected(controllerEvent.event, controllerEvent.interval))
                is MapEvents.SelectUnitEvent -> onEvent(CreateEventMarker(controllerEvent.event))
                is MapEvents.ShowEventRange -> onEvent(CreateSpeedingEvent(controllerEvent.start, controllerEvent.end))
                is MapEvents.CollapseSheet -> collapseIfFullyOpened()
                is MapEvents.ShowUnitsOnMap -> monitoringMapController.setUnitsVisible(controllerEvent.visible)
                is MapActions.ClearSelection -> monitoringMapController.clearSelection()
            }
        }
    }

    override fun getEventListener(): EventListener = controllerListener

    /**
     * True when anything is pushed above the root card. For example, root plus
     * UnitDetailsController gives a size of 2, so true. A null router counts as 0.
     */
    val isPanelTabsAvailable: Boolean
        get() {
            return (cardRouter?.backstackSize ?: 0) > 1
        }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Marks the screen visible, which can capture and then set the status bar lightness.
        setStatusBarVisible(true)
        // A tab restored with its card open keeps the menu hidden, as when the card opened.
        if (!isUnitDetailsClosed()) setBottomNavigationVisible(false)
    }

    /**
     * Passes visibility on to the top controller of the map router when it is a BaseMvpView. The
     * card's onRetry runs whether visible is true or false.
     */
    override fun onViewVisibility(visible: Boolean) {
        // Needs childRouter, so this must not run before onCreateView.
        val childControllers: List<RouterTransaction> = childRouter.backstack
        if (!childControllers.isEmpty()) {
            val controller = childControllers[childControllers.size - 1].controller
            if (controller is BaseMvpView) {
                controller.onViewVisibility(visible)
            }
        }
        initCardController(cardRouter)
        if (activity != null) {
            // Only when visible and still attached are units shown and presenter.onSettled called.
            if (visible) {
                monitoringMapController.setUnitsVisible(true)
                presenter.onSettled()
            }
        }
    }

    override fun onUnitSelected(unitId: Long?, unitName: String) {
        // The map bottom padding is set to the panel height plus mapPadding, so the map area stays
        // clear of the panel.
        monitoringMapController.setMapPadding(MainActivity.statusBarHeight(), binding.slidingUpPanel.height + mapPadding)
        binding.slidingUpPanel.show()
        // With a null id, only the padding and panel visibility change.
        unitId?.let { id ->
            eventBus().onUnitSelectedFlow()
            // The unit may be missing from `units`. openUnitDetails accepts null.
            val unit = units.firstOrNull { it.id == id }
            openUnitDetails(id, unitName, unit)
        }
    }

    /**
     * Clears all map selection and items first, then reloads according to the current tab, and
     * finally notifies the presenter and dispatches UnitCentered.
     */
    override fun onRefresh() {
        // Called on the class rather than on this instance.
        MonitoringMapController.setSelectedCluster(null)
        monitoringMapController.clearSelection()
        monitoringMapController.clearItems()
        if (monitoringMapController.hasSelectedItem()) {
            monitoringMapController.resetSelection()
        }
        monitoringMapController.setRefreshing(false)
        // The monitoring tab reloads its data. The two unit tabs re-show the current unit and
        // reset the map instead.
        if (monitoringMapController.currentTab() == Tab.MAP_MONITORING)
            monitoringMapController.refreshMonitoring()
        if (monitoringMapController.currentTab() == Tab.MAP_UNIT_HISTORY ||
                monitoringMapController.currentTab() == Tab.MAP_UNIT_INFO){
            monitoringMapController.currentUnitItem()?.also {
                monitoringMapController.showUnit(it)
            }
            monitoringMapController.setUnitsVisible(true)
            monitoringMapController.resetMap()
        }
        presenter.onFinished()
        monitoringMapController.setLoading(false)
        activity?.let {
            ScreenEventDispatcher.dispatchEvent(it, UnitCentered)
        }
    }

    /**
     * Sets the starting map padding and adds a layout listener that keeps padding and shadow in
     * step with the panel.
     */
    override fun onMapShown() {
        monitoringMapController.setInitialMapPadding(MainActivity.statusBarHeight(), binding.slidingUpPanel.height + mapPadding)
        binding.slidingUpPanel.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
        // The status bar is changed only when the parent router's top controller is a
        // BaseMapController, or when there is no parent router.
        var controller: Controller? = null
        if (parentController?.router != null)
            controller = parentController?.router?.backstack?.last()?.controller
        if (isVisible && (controller == null || controller is BaseMapController)) {
            // A null panel visibility leaves the status bar as it is.
            val lightStatusBarNeeded = monitoringMapController.isPanelVisible
            if (lightStatusBarNeeded != null && activity != null && activity?.window != null)
                activity?.window!!.setLightStatusBar(lightStatusBarNeeded)
        }
        // presenter.onShown runs before OnMapReady is dispatched to the activity.
        presenter.onShown()
        activity?.let {
            ScreenEventDispatcher.dispatchEvent(it, OnMapReady)
        }
    }

    /**
     * The focused flag is not read. Any focus change runs onViewVisibility(true).
     */
    override fun onFocusChanged(focused: Boolean) {
        onViewVisibility(true)
    }

    /**
     * Both child routers reuse a tagged root after recreation. They create and tag a new root only
     * when the router has none.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        component.inject(this)
        binding = MonitoringBinding.inflate(inflater, container, false)
        // Conductor's setPopsLastView(false) keeps the root map controller when back is pressed on
        // it.
        childRouter = getChildRouter(binding.mapContainer!!).setPopsLastView(false)

        if (!childRouter.hasRootController()) {
            monitoringMapController = MonitoringMapController()
            childRouter.setRoot(RouterTransaction.with(monitoringMapController).tag(TAG_CHILD_CONTROLLER))
        } else {
            monitoringMapController = childRouter.getControllerWithTag(TAG_CHILD_CONTROLLER) as MonitoringMapController
        }
        childRouter.rebindIfNeeded()
        // These registrations run on every view creation, including for a recovered map
        // controller.
        monitoringMapController.setListener(this)
        monitoringMapController.setSelectionListener(this)
        monitoringMapController.setPanelListener(this)
        monitoringMapController.setRefreshListener(this)
        // Tells the track view model when the map has centered on a track.
        monitoringMapController.setOnTrackCentered { cardPresenter?.onMapSettled() }
        val cardRouter = getChildRouter(binding.slidingUpPanelContainer).setPopsLastView(false)
        this.cardRouter = cardRouter
        if (cardRouter != null) {
            if (!cardRouter.hasRootController()) {
                // The root card wraps a UnitsFragment as its content.
                val cardController = MonitoringCardController(UnitsFragment())
                monitoringCardController = cardController
                cardRouter.setRoot(RouterTransaction.with(cardController).tag(TAG_MONITORING_CARD))
            } else {
                monitoringCardController = cardRouter.getControllerWithTag(TAG_MONITORING_CARD) as MonitoringCardController
            }
            cardRouter.rebindIfNeeded()
        }
        binding.back.setOnClickListener { onRetryClick(it) }
        // Collects for the life of `scope`. Each state first sets the processing bar, which is
        // shown only for Processing, and then may show a snackbar or open the track player.
        scope.launch {
            cardPresenter?.state?.collect { state ->
                when (state) {
                    is TrackState.Processing -> binding.processingBar.show()
                    else -> binding.processingBar.hide()
                }
                when (state) {
                    is TrackState.NoData ->
                        binding.root.showSnackbar(
                            getString(R.string.no_data_for_selected_interval)
                        )
                    is TrackState.Error -> binding.root.showSnackbar(
                        getString(R.string.something_went_wrong_try_again),
                        R.color.background_critical
                    )
                    is TrackState.Success -> showTrackCard(state.trackPlayerParameters, state.trackCardConfiguration)
                    else -> { }
                }
            }
        }
        return binding.root
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Puts back the status bar lightness that was saved when the screen became visible.
        if (savedLightStatusBar != null && activity != null && activity?.window != null)
            activity?.window!!.setLightStatusBar(savedLightStatusBar!!)
        // A panel change after reattach starts the loading skip from the beginning.
        isUnitsLoading = false
    }

    /**
     * Records visibility. Showing on top captures the original lightness once, then applies the
     * one derived from the panel. Hiding, or showing under another top controller, writes the
     * saved value back, and does nothing while nothing has been saved.
     */
    override fun setStatusBarVisible(visible: Boolean) {
        isVisible = visible
        if (visible) presenter.onStatusBarShown()
        var controller: Controller? = null
        if (parentController?.router != null)
            controller = parentController?.router?.backstack?.last()?.controller
        if (visible && (controller == null || controller is BaseMapController)) {
            if (savedLightStatusBar == null && activity != null && activity?.window != null)
                savedLightStatusBar = activity?.window!!.isLightStatusBar()
            val lightStatusBarNeeded = monitoringMapController.isPanelVisible
            if (lightStatusBarNeeded != null && activity != null && activity?.window != null)
                activity?.window!!.setLightStatusBar(lightStatusBarNeeded)
        } else if (savedLightStatusBar != null && activity != null && activity?.window != null)
            activity?.window!!.setLightStatusBar(savedLightStatusBar!!)
    }

    /**
     * Copies the list rather than keeping the caller's reference. With a map selection present,
     * the map is only reset and the items are left in place.
     */
    override fun onUnitsLoaded(units: List<PlaybackUnit>) {
        this.units.clear()
        this.units.addAll(units)
        monitoringMapController.selectedUnit()?.also {
            monitoringMapController.resetMap()
        } ?: run {
            // Otherwise items are rebuilt. For example, with selectedUnitId 42, only the unit with
            // id 42 is created as selected, and the first selectable item becomes the selected
            // one.
            monitoringMapController.clearItems()
            val items = units.mapNotNull { unit ->
                monitoringMapController.createUnitItem(unit, selectedUnitId != null && unit.id == selectedUnitId)
            }
            monitoringMapController.setItems(items)
            monitoringMapController.setClusterItems(items)
            monitoringMapController.setSelectedUnitItem(items.firstOrNull { it.isSelectable() })
            monitoringMapController.resetMap()
        }
    }

    /**
     * Map position changes are not used here.
     */
    override fun onMapPointChanged(lat: Double, lng: Double, zoom: Int) {

    }

    override fun onViewShown() {
        onViewVisibility(true)
    }

    /**
     * Close requests go straight to the map controller.
     */
    override fun onCloseRequested() {
        monitoringMapController.onCloseRequested()

    }

    /**
     * Does nothing without a view. A cluster opens a name-sorted list of its units, and a single
     * unit marker opens its details card.
     */
    override fun onMapSelection(`object`: Any?) {
        if (view == null) return
        if (`object` is Cluster<*>) {
            // Only MapUnitItem entries of the cluster are listed. Each must have a non-null id.
            val unitItems: MutableList<UnitItem> = ArrayList<UnitItem>()
            for (item in `object`.items.filterIsInstance<MapUnitItem>())
                unitItems.add(UnitItem(item.id!!, item.name, item.group))
            val expectedHeight = resources!!.getDimension(R.dimen.default_list_item_height)
            // Worked example: a 2000 px view with a 400 px minimum map gives 1600. If 70f.dp is
            // 140 and a row is 100, numRows is 14.6. With 5 items, (9.6 × 100) = 960 is removed,
            // which leaves 640.
            var availableHeight = view!!.height - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()
            // How many list rows fit above the minimal visible part of the map
            val numRows :Float = (availableHeight - 70f.dp).div(expectedHeight)
            // The padding shrinks only when fewer rows exist than would fit.
            if (numRows > `object`.items.size)
                availableHeight -= ((numRows - `object`.items.size)*expectedHeight).toInt()
            monitoringMapController.setMapPadding(MainActivity.statusBarHeight(), availableHeight)
            val panel = binding.slidingUpPanel
            // The panel is hidden while the unit list is shown.
            panel.hide()

            // The first cluster entry is selected on the map before the list is pushed.
            monitoringMapController.selectItem(`object`.items.get(0) as MapUnitItem, false)
            presenter.onClusterSelected()
            // Pushed on this controller's own router, not on the card router, with fade handlers
            // for both directions.
            router.pushController(
                    RouterTransaction.with(
                            UnitListController(
                                    unitItems.sortedWith { m1, m2 -> NameComparator().compare(m1.name, m2.name) }
                                            .toTypedArray(),
                                    this)
                    )
                            .popChangeHandler(FadeChangeHandler(true))
                            .pushChangeHandler(FadeChangeHandler(false)))

        } else if (`object` is MapUnitItem) {
            // A single marker takes the same path as onUnitSelected.
            eventBus().onUnitSelectedFlow()
            val unit = units.firstOrNull { it.id == `object`.id }
            openUnitDetails(`object`.id!!, `object`.name, unit)
        }

    }

    /**
     * Returns true only when it moved the panel from FullyOpened to Opened. It returns false
     * without a view, or for any other state.
     */
    private fun collapseIfFullyOpened(): Boolean {
        if (view == null) return false
        when (binding.slidingUpLayout.state) {
            State.FullyOpened -> {
                binding.slidingUpLayout.setInitialState(State.Opened)
                return true
            }
            else -> return false
        }
    }

    /**
     * Runs on every onSettingsChanged. It pads the top panel under the status bar, puts Opened at
     * 40%, sets a 105 dp closed height and installs the change listener.
     */
    private fun setupSlidingPanel() {
        binding.topPanel.setPadding(0, MainActivity.statusBarHeight() + 16f.dp
                , 0, 0)
        binding.slidingUpLayout.setShadowView(binding.panelShadow)
        binding.slidingUpLayout.setOpenedStatePercent(0.4f)
        binding.slidingUpLayout.setMinClosedHeight(105f.dp)
        binding.slidingUpLayout.setMerginChangeListener(object : MerginChangeListener {
            // Changes with a null state are ignored.
            override fun onChanged(mergin: Int, state: State?) {
                if (state != null) {
                    // In FullyOpened the map shadow is shown fully opaque.
                    if (state == State.FullyOpened) {
                        binding.shadowOnMap.show()
                        binding.shadowOnMap.background.alpha = 255
                    }
                    // Turns the layout state into the stored card state. All three layout states
                    // are covered.
                    val monitoringCardState = when (state) {
                        State.Closed -> MonitoringCardSettingsDomain.State.COLLAPSED
                        State.Opened -> MonitoringCardSettingsDomain.State.HALF_EXPANDED
                        State.FullyOpened -> MonitoringCardSettingsDomain.State.EXPANDED
                    }
                    // The panel state is remembered only for the monitoring card itself, once its
                    // saved state is applied (a layout before that would overwrite it)
                    if (isUnitDetailsClosed() && !isInitialStateNeeded) {
                        monitoringSettings = monitoringSettings.copy(
                            state = monitoringCardState
                        )
                    }
                    // Trace for the two skip flags with details not on top: after
                    // applyMinClosedHeight, the first change only resets isPanelClosed, and the
                    // next one calls onPanelClosed. The new state is then forwarded to a
                    // TopController at the top of the card stack, together with whether details
                    // are closed.
                    if (!isInitialStateNeeded && !isUnitDetailsOnTop()) {
                        if (isPanelClosed) {
                            presenter.onPanelClosed()
                        } else {
                            isPanelClosed = true
                        }
                    }
                    // With unit details on top, the first change only arms isUnitsLoading, and
                    // each later one calls presenter.onPanelClosed.
                    if (!isInitialStateNeeded && isUnitDetailsOnTop()) {
                        if (isUnitsLoading) {
                            presenter.onPanelClosed()
                        }
                        isUnitsLoading = true
                    } else {
                        isUnitsLoading = false
                    }
                    (cardRouter?.backstack?.lastOrNull()?.controller as? TopController)?.setSheetState(state, isUnitDetailsClosed())

                }
            }
        })
        // Posted so that the saved state is applied after the current layout pass, instead of
        // during setup.
        binding.root.post { restoreInitialPanelState() }
    }

    /**
     * Applies the saved card state to the layout. Clearing isInitialStateNeeded here is what
     * allows later changes to be saved.
     */
    private fun restoreInitialPanelState() {
        val initialState = when (monitoringSettings.state) {
            MonitoringCardSettingsDomain.State.COLLAPSED -> State.Closed
            MonitoringCardSettingsDomain.State.HALF_EXPANDED -> State.Opened
            MonitoringCardSettingsDomain.State.EXPANDED -> State.FullyOpened
        }
        binding.slidingUpLayout.setInitialState(initialState)
        isInitialStateNeeded = false
    }

    /**
     * Pushes only when the card router has a container. Unlike openUnitDetails, it does not pop
     * the current top first.
     */
    private fun pushMilaRia(unitId: Long, sensorId: Long, sensorName: String) {
        val router = cardRouter
        if (router != null && router.containerId != 0) {
            router.pushController(RouterTransaction.with(MilaRiaController(
                    unitId,
                    sensorId,
                    sensorName
            ))
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false)))
        }
    }

    private fun showTrackCard(trackPlayerParameters: TrackPlayerParameters,
                                 trackCardConfiguration: TrackCardConfigurationDomain) {
        // Goes through mainActivity, which throws when the activity is not a MainActivity.
        mainActivity.openController(TrackPlayerController(trackPlayerParameters, trackCardConfiguration))
    }

    private fun openUnitDetails(unitId: Long, unitName: String, unit: PlaybackUnit?,
                                summaryScreen: SummaryState = SummaryState.NO_SCREEN, itemPositionOnSummary: Int = 0) {
        // The bottom navigation is hidden, and the unit is recorded before any router check.
        setBottomNavigationVisible(false)
        selectedUnitId = unitId
        cardPresenter?.setUnit(unit)
        // Without a card router, the method returns before the map items are rebuilt.
        val router = cardRouter ?: return
        // With a container id of 0, the push is skipped, but the map is still updated below.
        if (router.containerId != 0) {
            val currentController = router.backstack
            // The current top is popped before the push, so repeated selections replace the card
            // instead of stacking. The root card stays under it.
            if (currentController.size > 1) {
                router.popCurrentController()
            }

            router.pushController(RouterTransaction.with(UnitDetailsController(unitId, unitName, unit,
                    summaryScreen, itemPositionOnSummary))
                    .popChangeHandler(FadeChangeHandler(false))
                    .pushChangeHandler(FadeChangeHandler(false)))
        }
        // selectedUnitId was set just above, so the chosen unit is the item flagged as selected.
        val items = units.mapNotNull { u ->
            monitoringMapController.createUnitItem(u, selectedUnitId?.let { u.id == it } ?: false)
        }
        monitoringMapController.setItems(items)
        monitoringMapController.setClusterItems(items)
        // Picks the first selectable item. When none is selectable, null is passed in and nothing
        // is shown.
        val selectedItem = items.firstOrNull { it.isSelectable() }
        monitoringMapController.setSelectedUnitItem(selectedItem)
        selectedItem?.let { monitoringMapController.showUnit(it) }
        monitoringMapController.setUnitsVisible(true)
        // The map switches to the unit info tab after the items are replaced.
        monitoringMapController.setTab(Tab.MAP_UNIT_INFO)

    }

    /**
     * True when no UnitDetailsController is anywhere in the card stack. A null router also counts
     * as closed.
     */
    private fun isUnitDetailsClosed(): Boolean {
        return cardRouter?.backstack?.firstOrNull { it.controller is UnitDetailsController } == null
    }

    /**
     * Checks only the top of the stack. With MilaRia above the details, this is false while
     * isUnitDetailsClosed is also false.
     */
    private fun isUnitDetailsOnTop(): Boolean {
        return cardRouter?.backstack?.lastOrNull()?.controller is UnitDetailsController
    }

    /**
     * Calls onRetry on the top card when it is a BaseMvpView. A null router does nothing.
     */
    private fun initCardController(router: Router?) {
        (router?.backstack?.lastOrNull()?.controller as? BaseMvpView)?.onRetry()
    }

    // Fades the map shadow in while the panel top is close to the top of the screen
    private fun updateShadowAlpha(height: Int) {
        // Worked example: if 200f.dp is 400 and the top is 100, the alpha is 255 × (1 − 0.25) =
        // 191. At the range or below it on screen, the shadow is hidden and its alpha is reset to
        // 255.
        val computedRange = 200f.dp.toFloat()
        val presentRange = height.toFloat()
        when {
            presentRange < computedRange -> {
                binding.shadowOnMap.show()
                binding.shadowOnMap.background.alpha = (255 * (1 - presentRange / computedRange)).toInt()
            }
            else -> {
                binding.shadowOnMap.background.alpha = 255
                binding.shadowOnMap.hide()
            }
        }
    }

    private fun onRetryClick(view: View) {
        // The clicked view is not used. The click is passed on to the track view model.
        cardPresenter?.onBottomButton()
    }

    /**
     * Acts only while a MonitoringCardController is on top, and only for events sent from
     * UnitsFragment or MonitoringCardController. All others are ignored.
     */
    private fun updateProgressBar(event: OnChangeProgressBarState, from: KClass<*>) {
        when (cardRouter?.backstack?.lastOrNull()?.controller) {
            is MonitoringCardController -> {
                if (event.from == CardContentController::class || event.from == CardTabController::class) {
                    if (event.visible) binding.progressBar.show()
                    else binding.progressBar.hide()
                }
            }
        }
    }

    /**
     * Clears both skip flags, so the next panel change counts as the first one.
     */
    private fun applyMinClosedHeight(height: Int?) {
        isPanelClosed = false
        isUnitsLoading = false
        if (height != null) {
            // A panel that is already Closed is set to Closed again on the next message, so it
            // takes the new height.
            binding.slidingUpLayout.setMinClosedHeight(height)
            if (binding.slidingUpLayout.state == State.Closed) binding.root.post { setClosedInitialState() }
        } else {
            // A null height brings back the 105 dp default and the saved card state.
            binding.slidingUpLayout.setMinClosedHeight(105f.dp)
            binding.root.post { restoreInitialState() }
        }
    }

    private fun setClosedInitialState() {
        binding.slidingUpLayout.setInitialState(State.Closed)
    }

    /**
     * Uses the same mapping as restoreInitialPanelState, but leaves isInitialStateNeeded
     * unchanged.
     */
    private fun restoreInitialState() {
        val initialState = when (monitoringSettings.state) {
            MonitoringCardSettingsDomain.State.COLLAPSED -> State.Closed
            MonitoringCardSettingsDomain.State.HALF_EXPANDED -> State.Opened
            MonitoringCardSettingsDomain.State.EXPANDED -> State.FullyOpened
        }
        binding.slidingUpLayout.setInitialState(initialState)
    }

    private fun setUnusedPanelState(state: State?) {
        // Posted, so it runs after pending layout work, like the other panel state setters.
        binding.root.post { applyUnusedState(state) }
    }

    private fun setPanelStateDeferred(state: State) {
        // Clearing this means the change that follows, with details on top, only re-arms the flag
        // and does not call onPanelClosed.
        isUnitsLoading = false
        binding.root.post { setInitialPanelState(state) }
    }

    private fun setInitialPanelState(state: State) {
        binding.slidingUpLayout.setInitialState(state)
    }

    override fun handleBack(): Boolean {
        // Whenever a card router exists, its result is returned, even false. super.handleBack runs
        // only when there is none.
        return cardRouter?.handleBack() ?: super.handleBack()
    }

    private fun applyUnusedState(state: State?) {
        // Passed straight to the layout, null included.
        binding.slidingUpLayout.setUnusedState(state)
    }

    companion object {
        /**
         * Tags that let onCreateView find the existing root controllers after recreation.
         */
        private const val TAG_CHILD_CONTROLLER = "MONITORING_MAP"
        private const val TAG_MONITORING_CARD = "MONITORING_CARD"
    }

    /**
     * Gap added above the panel height in the map's bottom padding.
     */
    private val mapPadding = 8f.dp

    private fun onLayoutChanged(v: View?, l: Int, t: Int, r: Int, b: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // Acts only when the panel bounds actually changed.
        if (((oldRight != r) || (oldBottom != b) || (oldLeft != l) || (oldTop != t))) {
            // The bottom padding is the panel height (b − t) plus mapPadding. The shadow alpha
            // follows the panel top.
            monitoringMapController.setMapPadding(MainActivity.statusBarHeight(), b - t + mapPadding)
            updateShadowAlpha(t)
            monitoringMapController.setMapDirty(true)
        }
    }

    override fun onSettingsChanged(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab) {
        // The tab argument is not used. The new settings are stored before the panel is set up, so
        // the posted restore reads them.
        monitoringSettings = settings
        setupSlidingPanel()
    }

    data object CenterOnUnit : ControllerEvent

    /**
     * Handled by collapsing the panel and placing a marker for the event.
     */
    data class CreateEventMarker(val event: UnitEvent) : ControllerEvent

    data class CreateSpeedingEvent(val speedingEvent: UnitEvent, val parentTripEvent: UnitEvent) : ControllerEvent

    /**
     * Its state, which may be null, goes through setUnusedState on the next message.
     */
    data class DisableSlidingUpPanelState(val state: State?) : ControllerEvent

    /**
     * `from` must be UnitsFragment or MonitoringCardController for the bar to react.
     */
    data class OnChangeProgressBarState(val visible: Boolean, val from: KClass<*>) : ControllerEvent

    /**
     * For TOTAL events, dayInterval's first and second values are passed to Timestamp as the range
     * ends.
     */
    data class OnEventSelected(val event: UnitEvent?, val dayInterval: Pair<Long, Long>?) : ControllerEvent

    data object OnMapReady : ControllerEvent

    data object OnUnitDetailClosed : ControllerEvent

    data class ShowMilaRia(val unitId: Long, val sensorId: Long, val sensorName: String) : ControllerEvent

    /**
     * The defaults match those of openUnitDetails.
     */
    data class ShowUnitDetails(
        val unitId: Long,
        val unitName: String,
        val unit: PlaybackUnit?,
        val summaryScreen: SummaryState = SummaryState.NO_SCREEN,
        val itemPositionOnSummary: Int = 0
    ) : ControllerEvent

    data class ToggleBottomNavigationBar(val visible: Boolean) : ControllerEvent

    data object UnitCentered : ControllerEvent

    /**
     * A detailsTab of 0 selects unit info. Any other value selects history.
     */
    data class UnitDetailsChanged(val unitId: Long, val detailsTab: Int) : ControllerEvent

    data object UnitsLoaded : ControllerEvent

    /**
     * A null height restores the 105 dp default and the saved panel state.
     */
    data class UpdateSlidingUpPanel(val minClosedHeightPx: Int?) : ControllerEvent

    /**
     * Applied on the next message, after isUnitsLoading is cleared.
     */
    data class UpdateSlidingUpPanelState(val state: State) : ControllerEvent
}
