/*
 * Runs a track playback screen: a map child controller shows a unit's recorded route, its moving
 * position and event markers, while Compose panels for playback, legend, event details and an
 * event list sit below it. Data arrives from TrackPlayerViewModel through callbacks and uiState,
 * and map clicks, marker clicks and panel actions go back into the ViewModel and into
 * changeSection. changeSection keeps a current and a previous Section, fades views between them,
 * updates the toolbar and, when the fade ends, sets the map's bottom padding to the new section's
 * height. onCreateView has to run first, since it injects dependencies, creates the binding and
 * builds the map. onMapReady then loads the unit, the track bounds, live positions and events.
 */
package app.track.player

import android.graphics.Point
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.core.view.ViewCompat
import app.binding.TrackPlayerBinding
import app.di.AppComponent
import events.AccountBadgeEvent as AppEvent
import events.ViewSubscriber
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.TrackScreenView
import app.map.BaseMapController
import app.map.MapBusyListener
import app.map.MapClickListener
import app.map.MapElementClickListener
import app.map.RefreshListener
import app.map.TrackMapListener
import map.cluster.Cluster
import app.map.objects.GeoPoint
import app.map.objects.TrackBounds
import app.map.objects.TrackLayer
import entities.TrackMapEventMarker
import app.mappers.toUnitLocation
import app.mappers.toUnitPosition
import app.menu.MenuEvent
import app.reports.ReportLaunch
import theme.AppColors
import theme.AppTheme
import app.track.events.EventDetails
import app.track.events.EventsList
import app.track.events.eventTitleRes
import app.track.model.TrackPlayerParameters
import app.track.onboarding.TrackPlayerOnboardingController
import app.track.parameters.UnitParametersSheet
import app.ui.AppNavigator
import app.ui.ControllerEvent
import app.ui.EventListener
import app.ui.ScreenAnalytics
import app.ui.ScreenEventDispatcher
import app.model.PlaybackUnit
import app.util.lastTrackPlayerClickTime
import util.MerginChangeListener as MarginChangeListener
import util.dpToPx
import util.hide
import util.show
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.presentation.MainActivity
import com.jalberix.bravaro.presentation.support.views.SlidingUpLayout
import com.poweriotsolutions.powernav.R
import java.text.SimpleDateFormat
import java.util.Calendar
import javax.inject.Inject
import app.track.player.TrackPlayerAction as TrackPlayerUiEvent

/**
 * Both constructor values are optional: with trackRequest null, no title, unit, track or events
 * are loaded, and the ViewModel Init event is sent only when both values are present.
 */
class TrackPlayerController(
    private val trackRequest: TrackPlayerParameters? = null,
    private val cardConfiguration: TrackCardConfigurationDomain? = null
) : Controller(),
    TrackMapListener,
    MapBusyListener,
    RefreshListener,
    ScreenAnalytics {

    /**
     * Exists only between onCreateView and onDestroyView; requireBinding throws outside that
     * window.
     */
    private var binding: TrackPlayerBinding? = null
    @Inject
    lateinit var viewModel: TrackPlayerViewModel

    @Inject
    lateinit var subscriber: ViewSubscriber

    @Inject
    lateinit var appNavigator: AppNavigator

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEventInteractor

    @Inject
    lateinit var analyticsTrackScreen: TrackScreenView

    /**
     * Filled by the getUnitInfo callback; the delayed track setup and every live position update
     * do nothing while it is still null.
     */
    private var unit: PlaybackUnit? = null
    /**
     * Kept so that onMapReady can select the same event again when the map is rebuilt while the
     * EVENT section is showing.
     */
    private var selectedEvent: UnitEvent? = null
    /**
     * Assigned in setupTrackMap, so any use before onCreateView fails as an uninitialized
     * lateinit.
     */
    private lateinit var trackMapController: BaseMapController
    /**
     * One-shot flag: set by onboarding events and cleared by the next setBusy call, which then
     * skips its map rebuild.
     */
    private var shouldSkipNextMarginCallback = false
    /**
     * Built from the track info's south-west and north-east corners; every "center on track"
     * camera move fits these bounds with 36dp of padding.
     */
    private var trackBounds: TrackBounds? = null
    /**
     * The highlighted unit layer; it is replaced on each accepted position update and is the
     * target of follow-unit camera moves.
     */
    private var trackLayer: TrackLayer? = null
    /**
     * True after onRefresh and false after a track-center click or onRefreshCancelled; while true,
     * each new position moves the camera to the unit.
     */
    private var isCameraFollowingTrack = false
    /**
     * Timestamp used by selectUnitEvent to drop a second selection that comes within 1000 ms.
     */
    private var lastSelectionTime = 0L

    // Анимации
    private val fadeOut: AlphaAnimation = AlphaAnimation(1f, 0f).apply {
        interpolator = AccelerateInterpolator()
        // Same length as fadeIn; handleBackPress waits 700 ms before recentering, longer than this
        // 500 ms fade.
        duration = 500
    }
    private val fadeIn: AlphaAnimation = AlphaAnimation(0f, 1f).apply {
        interpolator = AccelerateInterpolator()
        duration = 500
    }

    /**
     * The section on screen now; handleBack and onMapReady branch on it.
     */
    private var currentSection = Section.TRACK_PLAYER
    /**
     * Set by changeSection to the section being left, and read by handleBackPress to decide where
     * back goes.
     */
    private var previousSection = Section.TRACK_PLAYER

    /**
     * Empty means not yet subscribed; it keeps the SESSION_RESTORED subscription to one per
     * controller even though onCreateView can run more than once.
     */
    private var onSessionRestoredReceiverToken: String = ""

    /**
     * Reads the component from the attached MainActivity, so injection in onCreateView needs the
     * controller to be attached to it.
     */
    val appComponent: AppComponent
        get() = mainActivity.appComponent
    /**
     * Non-null assertion on binding; it throws if called after onDestroyView or before
     * onCreateView.
     */
    private val requireBinding: TrackPlayerBinding
        get() = binding!!

    /**
     * Needs an attached MainActivity, and is read anew each time, so it follows a recreated one.
     */
    private val mainActivity: MainActivity
        get() = (activity as? MainActivity) ?: error("Controller is not attached to activity")

    // События онбординга, после которых пропускается один перезапуск карты
    private val controllerListener = object : EventListener {

        // Only onboarding Finished, Skipped and Closed set the flag, so the map is not rebuilt on
        // the next busy callback after the onboarding overlay goes away.
        override fun onEvent(controllerEvent: ControllerEvent) {
            when (controllerEvent) {
                is TrackPlayerOnboardingController.Finished,
                is TrackPlayerOnboardingController.Skipped,
                is TrackPlayerOnboardingController.Closed -> shouldSkipNextMarginCallback = true
                else -> Unit
            }
        }

    }

    // Список всех маркеров таймлайна
    private var timelineMarkers: List<TrackMapEventMarker> = emptyList()

    /**
     * Returns the views that make up a section, so showing or hiding a section fades all of them
     * together; TRACK_PLAYER has two views, the player panel and the sliding container.
     */
    private fun getSectionViews(section: Section): List<View> {
        return when (section) {
            Section.TRACK_PLAYER -> listOf(requireBinding.trackPlayer, requireBinding.slidingUpContainer)
            Section.LEGEND -> listOf(requireBinding.legendContainer)
            Section.EVENT -> listOf(requireBinding.eventContainer)
            Section.ALL_EVENTS -> listOf(requireBinding.allEventsContainer)
        }
    }

    /**
     * Gives the map bottom padding for a section; heights are read live, so a view that has not
     * been laid out yet gives 0.
     */
    private fun getSectionHeight(section: Section): Int {
        return when (section) {
            Section.TRACK_PLAYER -> requireBinding.bottomPanel.height + requireBinding.trackPlayer.height
            Section.LEGEND -> requireBinding.legendContainer.height
            Section.EVENT -> requireBinding.eventContainer.height
            Section.ALL_EVENTS -> requireBinding.allEventsContainer.height
        }
    }

    /**
     * Attaches the unit-parameters sheet to the sliding layout, saves every state change it
     * reports and restores the saved card state after layout.
     */
    private fun setupUnitParameterBottomSheet() {
        requireBinding.slidingUpLayout.attach(requireBinding.bottomSheetContent)
        // Closed height is twice the card minimum minus 25dp, in pixels; for example, a 100px
        // dimension with 25dp = 75px gives 200 - 75 = 125px. The dimension is truncated to Int
        // before it is doubled.
        requireBinding.slidingUpLayout.setMinClosedHeight(
            mainActivity.resources.getDimension(R.dimen.track_card_min_height).toInt() * 2 - dpToPx(25f)
        )
        // The Opened state covers 40% of the available height.
        requireBinding.slidingUpLayout.setOpenedStatePercent(0.4f)
        requireBinding.slidingUpLayout.setMerginChangeListener(object : MarginChangeListener {
            override fun onChanged(newMargin: Int, state: SlidingUpLayout.State?) {
                // Callbacks without a state are ignored, so only settled states reach the
                // ViewModel.
                state?.let { s ->
                    // Передаём состояние панели во ViewModel
                    val cardState = when (s) {
                        SlidingUpLayout.State.Closed -> TrackCardConfigurationDomain.State.COLLAPSED
                        SlidingUpLayout.State.Opened -> TrackCardConfigurationDomain.State.HALF_EXPANDED
                        SlidingUpLayout.State.FullyOpened -> TrackCardConfigurationDomain.State.EXPANDED
                    }
                    viewModel.handleUiEvent(TrackPlayerUiEvent.SaveTrackCardState(cardState))
                }
            }
        })
        // Restoring waits for a post so that the layout has its size before the initial state is
        // applied; it is skipped when no configuration was passed.
        cardConfiguration?.let { defaultState ->
            requireBinding.root.post {
                requireBinding.slidingUpLayout.setInitialState(
                    when (defaultState.state) {
                        TrackCardConfigurationDomain.State.COLLAPSED -> SlidingUpLayout.State.Closed
                        TrackCardConfigurationDomain.State.HALF_EXPANDED -> SlidingUpLayout.State.Opened
                        TrackCardConfigurationDomain.State.EXPANDED -> SlidingUpLayout.State.FullyOpened
                    }
                )
            }
        }
        // The sheet recomposes from uiState and sends its actions straight to the ViewModel.
        requireBinding.unitParametersView.setContent {
            AppTheme {
                UnitParametersSheet(
                    state = viewModel.uiState.collectAsState().value,
                    onUiEvent = viewModel::handleUiEvent
                )
            }
        }
    }

    /**
     * The onboarding controller is pushed on this router with a fade that keeps the views below
     * it; closing it sends the onboarding events handled by controllerListener.
     */
    private fun showOnboarding() {
        router.pushController(
            RouterTransaction.with(TrackPlayerOnboardingController())
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Resets the toolbar to the player look: counter hidden, navigation going to activity back,
     * and the track range as title; updateToolbarForSection calls it again when returning to
     * TRACK_PLAYER or LEGEND.
     */
    private fun setupToolbar() {
        requireBinding.counterTextView.hide()
        requireBinding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        
        // Устанавливаем заголовок с датой трека
        trackRequest?.let { request ->
            val title = formatTrackRange(request)
            requireBinding.toolbar.title = title
        }
    }

    /**
     * Back inside the screen, limited to one action per 600 ms through the shared
     * lastTrackPlayerClickTime. Inside that window the call does nothing, although handleBack
     * still reports the press as handled.
     */
    private fun handleBackPress() {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastTrackPlayerClickTime >= 600L) {
            when (currentSection) {
                // Leaving an event shows all timeline markers again in place of the single event
                // marker that selectUnitEvent set.
                Section.EVENT -> {
                    // Возвращаем все маркеры таймлайна
                    trackMapController.showEventMarkers(timelineMarkers)
                    trackMapController.clearEventSelection()
                }

                else -> {
                    // Ничего не делаем для остальных секций
                }
            }

            // Возвращаемся к предыдущей секции
            when (previousSection) {
                // From EVENT opened out of the list, back returns to the list, and previousSection
                // is forced to TRACK_PLAYER so that the next back leaves the list for the player
                // instead of bouncing to EVENT.
                Section.ALL_EVENTS -> {
                    changeSection(Section.ALL_EVENTS)
                    previousSection = Section.TRACK_PLAYER
                    requireBinding.appBarLayout.show()
                }
                else -> {
                    // Any other case lands on the player, returns the center button and hides
                    // follow-unit.
                    changeSection(Section.TRACK_PLAYER)
                    trackMapController.setTrackCenterButtonVisible(true)
                    trackMapController.setFollowUnitButtonVisible(false)
                    // The 700 ms delay outlasts the 500 ms fade, whose end sets the new map
                    // padding, so the bounds are fitted with the final padding.
                    trackBounds?.let{ bounds ->
                        Handler(Looper.getMainLooper()).postDelayed({
                            trackMapController.moveCameraToBounds(bounds, dpToPx(36f))
                        }, 700)
                        
                    }
                }
            }
            
            // Only actions that go through update the timestamp, so ignored presses do not extend
            // the window.
            lastTrackPlayerClickTime = currentTime
        }
    }

    /**
     * Builds the map child once and reuses it on later calls; setBusy calls this again to
     * re-register listeners on a rebuilt view.
     */
    private fun setupTrackMap() {
        // The map keeps its root controller even when its last view would be popped.
        val childRouter = getChildRouter(requireBinding.mapContainer).setPopsLastView(false)
        // The root is created only on the first call; later calls find the existing one by tag, so
        // map state survives view recreation.
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(
                RouterTransaction.with(BaseMapController(false, isTrackMap = true)).tag("TrackMapController")
            )
        }
        trackMapController = childRouter.getControllerWithTag("TrackMapController") as BaseMapController
        childRouter.rebindIfNeeded()
        trackMapController.attachSubscriber(this)
        trackMapController.setBusyListener(this)
        trackMapController.setMapBoundsEnabled(true)
        // Cluster taps load the cluster's events and open the list, while single-marker taps
        // select that event directly; the analytics event is posted for every tap, whatever the
        // element type.
        trackMapController.setEventListener(object : MapElementClickListener {
            override fun onMapElementClick(element: Any?) {
                when (element) {
                    is Cluster<*> -> {
                        val trackUnitEvents = element.markers
                        viewModel.setUnitEvents(trackUnitEvents.map { it.event })
                        viewModel.handleUiEvent(TrackPlayerUiEvent.NoOpAction)
                        changeSection(Section.ALL_EVENTS)
                    }

                    is TrackMapEventMarker -> {
                        viewModel.handleUiEvent(TrackPlayerUiEvent.NoOpAction)
                        selectUnitEvent(element.event)
                    }
                }
                analyticsPostEvent.postEvent(AnalyticsEvent("select_track_event", "track", "timeline"))
            }
        })
        // Measures how many meters 20dp covers on screen at the click: the click is projected to a
        // screen point, shifted 20dp to the right and projected back. The distance between the two
        // coordinates is rounded, e.g. 118.6 m becomes 119, and passed with the click to
        // checkPoint.
        trackMapController.setOnMapClickListener(object : MapClickListener {
            override fun onMapClick(lat: Double, lon: Double, accuracy: Int) {
                // Расстояние в метрах, соответствующее сдвигу на 20dp по экрану
                val markerPoint = trackMapController.toScreenPoint(lat, lon)
                val locClick = Location("").apply {
                    latitude = lat
                    longitude = lon
                }
                val markerPoint2 = Point(
                    markerPoint!!.x + dpToPx(20f),
                    markerPoint.y
                )
                val latlonEnd = trackMapController.fromScreenPoint(markerPoint2.x, markerPoint2.y)
                val locClickEnd = Location("").apply {
                    latitude = latlonEnd!!.latitude
                    longitude = latlonEnd.longitude
                }
                val distanceInMeters = Math.round(locClick.distanceTo(locClickEnd))
                viewModel.checkPoint(lat, lon, distanceInMeters, accuracy)
            }
        })
        // This is the map controller's own setBusy, not the override below.
        trackMapController.setBusy(true)
    }

    /**
     * Called by the map when it is ready: sets the initial padding, keeps it in step with the
     * bottom panel, then requests unit, track, position and event data.
     */
    override fun onMapReady() {
        trackMapController.apply {
            setMapControlsEnabled(true)
            setTrackControlsEnabled(true)
            // Padding matches the section shown at this moment, so a map rebuilt while a section
            // other than the player is open keeps that section's height.
            setPadding(0, 0, 0, getSectionHeight(currentSection))
        }

        // Обновляем padding карты при изменении размеров панели
        requireBinding.bottomPanel.addOnLayoutChangeListener { _, l, t, r, b, oldL, oldT, oldR, oldB ->
            if (l != oldL || t != oldT || r != oldR || b != oldB) {
                // Обновляем padding карты и возвращаем камеру
                trackMapController.setPadding(0, 0, 0, b - t + requireBinding.trackPlayer.height)

                // After a resize the camera is put back in whichever mode it was in: fitted to the
                // track bounds, or following the unit layer.
                if (trackMapController.isCenteredOnTrack()) {
                    val currentTrackBounds = trackBounds
                    if (currentTrackBounds != null) {
                        trackMapController.moveCameraToBounds(currentTrackBounds, dpToPx(36f))
                    }
                } else if (trackMapController.isFollowingUnit()) {
                    val trackLayer = trackLayer
                    if (trackLayer != null) {
                        trackMapController.moveCameraToUnit(trackLayer, false)
                    }
                }
            }
        }

        // All loading depends on trackRequest; with none, the map stays empty.
        trackRequest?.let { request ->
            viewModel.getUnitInfo(request.unitId) { unit ->
                this.unit = unit
            }
            // On track info, the map's buttons are set up for a recorded track, with refresh
            // starting follow mode and track-center fitting the bounds again.
            viewModel.getTrackInfo(request) { tracksInfo ->
                // Конфигурируем карту для трека
                trackMapController.setFollowUnitButtonVisible(false)
                trackMapController.setTrackCenterButtonVisible(true)
                trackMapController.setUnitsButtonVisible(false)
                trackMapController.setRefreshListener(this)
                trackMapController.setOnTrackCenterClickListener {
                    if (currentSection != Section.EVENT) trackMapController.setTrackCenterButtonVisible(true)
                    trackMapController.setFollowUnitButtonVisible(false)
                    trackBounds?.let {
                        trackMapController.moveCameraToBounds(it, dpToPx(36f))
                    }
                    analyticsPostEvent.postEvent(AnalyticsEvent("track_center"))
                    isCameraFollowingTrack = false
                }

                // Настраиваем границы карты из информации о треке
                val southwest = GeoPoint(
                    tracksInfo.southwestLat!!,
                    tracksInfo.southwestLon!!
                )
                val northeast = GeoPoint(
                    tracksInfo.northeastLat!!,
                    tracksInfo.northeastLon!!
                )
                val bounds = TrackBounds(southwest, northeast)
                trackBounds = bounds
                trackMapController.moveCameraToBounds(bounds, dpToPx(36f))

                // The first position and endpoints are drawn after one second, and only if
                // getUnitInfo has already delivered the unit; otherwise this step is skipped.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (this.unit == null) return@postDelayed
                    // Устанавливаем позицию объекта и показываем начало и конец трека
                    this.unit?.updatePosition(tracksInfo.firstPosition?.toUnitPosition())
                    this.unit?.setAttachedDrivers(emptyList())
                    val layer = trackMapController.createUnitLayer(this.unit!!, true, false)
                    layer?.let { trackLayer ->
                        trackLayer.setHighlighted(true)
                        this.trackLayer = trackLayer
                        trackMapController.showUnitLayer(trackLayer)
                    }
                    trackMapController.showTrackEndpoints(
                        tracksInfo.firstPosition!!,
                        tracksInfo.lastPosition!!
                    )
                }, 1000L)
            }

            // Each position replaces the unit layer; null positions, the 0,0 point and updates
            // that come before the unit is loaded are ignored.
            viewModel.getTrack { position ->
                if (position != null && unit != null && !(position.latitude == 0.0 && position.longitude == 0.0)) {
                    this.unit?.updatePosition(position.toUnitLocation())
                    this.unit?.setAttachedDrivers(emptyList())
                    val layer = trackMapController.createUnitLayer(this.unit!!, true, false)
                    layer?.let { trackLayer ->
                        trackLayer.setHighlighted(true)
                        this.trackLayer = trackLayer
                        trackMapController.showUnitLayer(trackLayer)
                        if (isCameraFollowingTrack) trackMapController.moveCameraToUnit(trackLayer, false)
                    }
                }
            }

            // With EVENT showing, only the saved event is shown again; otherwise the track's
            // events become timeline markers, and events for which no marker is created are
            // dropped.
            if (currentSection == Section.EVENT) {
                // Восстанавливаем выбранное событие
                selectedEvent?.let(::selectUnitEvent)
            } else viewModel.getTrackEvents { events ->
                timelineMarkers = events.mapNotNull { trackMapController.createEventMarker(it) }
                trackMapController.showEventMarkers(timelineMarkers)
            }

        }

    }

    /**
     * Ends follow mode: the center button comes back unless an event is shown, and the follow
     * button stays visible so follow mode can be started again.
     */
    override fun onRefreshCancelled() {
        if (currentSection != Section.EVENT) trackMapController.setTrackCenterButtonVisible(true)
        trackMapController.setFollowUnitButtonVisible(true)
        isCameraFollowingTrack = false
    }

    /**
     * Subscribing here and unsubscribing in onDetach limits onboarding events to the time this
     * view is attached; setEnabled(true) reports the screen view on each attach.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        (activity as? MainActivity)?.eventBus?.subscribe(controllerListener)
        setEnabled(true)
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        (activity as? MainActivity)?.eventBus?.unsubscribe(controllerListener)
    }

    /**
     * Starts follow mode: hides track-center, shows follow-unit, and moves to the unit now if a
     * layer exists; later positions keep the camera on it.
     */
    override fun onRefresh() {
        trackMapController.setTrackCenterButtonVisible(false)
        trackMapController.setFollowUnitButtonVisible(true)
        isCameraFollowingTrack = true
        trackLayer?.let { trackLayer -> trackMapController.moveCameraToUnit(trackLayer, false) }
    }

    /**
     * Injects, inflates, sends Init to the ViewModel, builds the four Compose sections and the
     * sheet, then sets up the map; everything after injection relies on the binding created here.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        appComponent.inject(this)
        binding = TrackPlayerBinding.inflate(inflater, container, false)
        trackRequest?.let { request -> cardConfiguration?.let { config ->
            viewModel.handleUiEvent(TrackPlayerUiEvent.Init(request, config))
        } }
        setupToolbar()
        requireBinding.trackPlayer.setContent {
            AppTheme {
                Column(modifier = Modifier.background(AppColors.current.background)) {
                    // Panel actions map to sections: legend and all events switch sections, report
                    // navigates away, and onboarding pushes an overlay.
                    TrackPlayerPanel(
                        state = viewModel.uiState.collectAsState(),
                        onUiEvent = viewModel::handleUiEvent,
                        onOnboardingClick = {
                            showOnboarding()
                            analyticsPostEvent.postEvent(AnalyticsEvent("trackplayer_menu", "type", "ONBOARDING"))
                        },
                        onLegendClick = {
                            changeSection(Section.LEGEND)
                            analyticsPostEvent.postEvent(AnalyticsEvent("trackplayer_menu", "type", "LEGEND"))
                        },
                        onReportClick = { unitInfo, from, to -> navigateToReport(unitInfo, from, to) },
                        onAllEventsClick = {
                            viewModel.showUnitEvents()
                            changeSection(Section.ALL_EVENTS)
                            analyticsPostEvent.postEvent(AnalyticsEvent("trackplayer_menu", "type", "ALL_EVENTS"))
                        },
                        onEventsClick = { unitEvents ->
                            if (unitEvents.size > 1) {
                                // Several events at one timeline spot open the list of just those
                                // events.
                                viewModel.setUnitEvents(unitEvents)
                                changeSection(Section.ALL_EVENTS)
                            } else {
                                // A single event is shown as the only marker and focused, the same
                                // steps as selectUnitEvent but without its 1000 ms guard.
                                val eventMarker = trackMapController.createEventMarker(unitEvents.first())!!
                                trackMapController.showEventMarkers(listOf(eventMarker))
                                trackMapController.focusEventMarker(eventMarker)
                                viewModel.setSelectedEvent(unitEvents.first())
                                changeSection(Section.EVENT)
                            }
                            analyticsPostEvent.postEvent(AnalyticsEvent("select_track_event", "type", "timeline"))
                        }
                    )
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                }
            }
        }
        // The legend reads speeds and the user's measure system from uiState, falling back to 0
        // when no unit info is loaded.
        requireBinding.legendView.setContent {
            AppTheme {
                Column {
                    TrackLegend(
                        items = viewModel.uiState.collectAsState().value.speeds,
                        measureSystem = (viewModel.uiState.collectAsState().value.unitInfo?.userMeasureSystem ?: 0),
                        onClose = { handleBackPress() }
                    )
                    Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                }
            }
        }
        requireBinding.eventView.setContent {
            AppTheme {
                EventDetails(
                    state = viewModel.uiState.collectAsState()
                )
            }
        }

        requireBinding.allEventsView.setContent {
            AppTheme {
                EventsList(
                    state = viewModel.uiState.collectAsState(),
                    onEventClick = { selectUnitEvent(it) }
                )
            }
        }

        setupUnitParameterBottomSheet()
        setupTrackMap()

        // Subscribes only once per controller instance; the token is released in onDestroy.
        if (onSessionRestoredReceiverToken.isEmpty()) {
            onSessionRestoredReceiverToken =
                subscriber.subscribe(AppEvent.SESSION_RESTORED) { appNavigator.closeUnitDetails() }
        }

        // The bottom inset becomes the root's bottom margin and is then consumed, so child views
        // do not apply it a second time.
        ViewCompat.setOnApplyWindowInsetsListener(requireBinding.getRoot()) { root, insets ->
            (root.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = insets.getSystemWindowInsetBottom()
            insets.consumeSystemWindowInsets()
        }
        return requireBinding.getRoot()
    }

    /**
     * Clears ViewModel state and drops the binding; callbacks that use requireBinding after this
     * point throw.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        viewModel.handleUiEvent(TrackPlayerUiEvent.Clear)
        binding = null
    }

    override fun onDestroy() {
        // Unsubscribes only if onCreateView subscribed.
        super.onDestroy()
        // Set only once onCreateView has injected the subscriber.
        if (onSessionRestoredReceiverToken.isNotEmpty()) subscriber.unsubscribe(onSessionRestoredReceiverToken)
    }

    /**
     * Переключает секции показа
     * @param destinationSection секция на которую нужно перейти
     */
    private fun changeSection(destinationSection: Section) {
        // previousSection is set before hiding, so hideSection gets the section being left;
        // switching to the section already shown makes both fields the same.
        previousSection = currentSection
        hideSection(previousSection, destinationSection)
        showSection(destinationSection)
        currentSection = destinationSection
    }

    /**
     * Обновляет заголовок toolbar в зависимости от текущей секции
     */
    private fun updateToolbarForSection(section: Section) {
        // Each section sets up its own toolbar; EVENT and ALL_EVENTS send navigation to
        // handleBackPress, while the other sections rebuild the default toolbar.
        when (section) {
            Section.EVENT -> {
                requireBinding.counterTextView.hide()
                requireBinding.toolbar.setNavigationOnClickListener { handleBackPress() }
                // The title uses the event selected in uiState, so the event has to be set before
                // this section is shown.
                viewModel.uiState.value.selectedUnitEvent?.let { event ->
                    requireBinding.toolbar.title = activity?.getString(eventTitleRes(event))
                }

            }

            Section.ALL_EVENTS -> {
                // Shows the all-events title when the track has events and the grouped-events
                // title otherwise, with the counter set to the number of trackEvents.
                requireBinding.toolbar.title = activity?.getString(
                    if (viewModel.uiState.value.hasTrackEvents) R.string.all_events else R.string.grouped_events
                )
                requireBinding.counterTextView.show()
                requireBinding.counterTextView.text = viewModel.uiState.value.trackEvents.size.toString()
                requireBinding.toolbar.setNavigationOnClickListener { handleBackPress() }
            }

            Section.TRACK_PLAYER, Section.LEGEND -> {
                setupToolbar()
            }
        }
    }

    /**
     * The new section is shown right away and fades in while the old one fades out at the same
     * time.
     */
    private fun showSection(section: Section) {
        getSectionViews(section).forEach { it.show(); it.startAnimation(fadeIn) }
        // Обновляем заголовок toolbar для новой секции
        updateToolbarForSection(section)
    }

    /**
     * The listener is set again on each call because fadeOut is shared. At the end of the fade,
     * the destination section has been shown and laid out, so its height gives a real padding
     * value.
     */
    private fun hideSection(fromSection: Section, toSection: Section) {
        // После анимации скрываем прежнюю секцию и обновляем padding карты
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                getSectionViews(fromSection).forEach { it.hide() }
                trackMapController.setPadding(0, 0, 0, getSectionHeight(toSection))
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        getSectionViews(fromSection).forEach { it.startAnimation(fadeOut) }
    }

    /**
     * Выбирает событие и переключает на секцию события
     */
    private fun selectUnitEvent(unitEvent: UnitEvent) {
        // A second call within 1000 ms of the last accepted one returns at once, so a double tap
        // does not switch sections twice.
        val currentTime = System.currentTimeMillis()
        // Защита от множественного вызова - проверяем интервал с прошлого раза
        if (currentTime - lastSelectionTime < 1000) {
            return // Игнорируем повторный вызов
        }
        selectedEvent = unitEvent
        // Создаем метку события на карте и очищаем от других меток
        val eventMarker = trackMapController.createEventMarker(unitEvent)!!
        trackMapController.showEventMarkers(listOf(eventMarker))
        
        // Устанавливаем выбранное событие в UiState
        viewModel.setSelectedEvent(unitEvent)
        
        // Переключаем на секцию события (это вызовет updateToolbarForSection)
        changeSection(Section.EVENT)
        
        // Focusing comes after the section switch; the padding for EVENT is applied only when the
        // fade ends.
        trackMapController.focusEventMarker(eventMarker)
        
        // While an event is shown, track-center is hidden, and the other handlers keep it hidden
        // in EVENT.
        trackMapController.setTrackCenterButtonVisible(false)
        trackMapController.setFollowUnitButtonVisible(true)
        
        // Сохраняем время последнего вызова
        lastSelectionTime = currentTime
    }

    /**
     * Does nothing without a unit; otherwise closes the menu and opens the report for this unit
     * over the given range.
     */
    private fun navigateToReport(unitInfo: PlaybackUnit?, from: Long, to: Long) {
        if (unitInfo != null) {
            val activity = activity
            if (activity != null) {
                ScreenEventDispatcher.dispatchEvent(activity, MenuEvent.Close)
            }
            // The second id is passed as null.
            appNavigator.submit(ReportLaunch(
                ids = listOf(unitInfo.id, null),
                from = from,
                to = to
            ))
            analyticsPostEvent.postEvent(AnalyticsEvent("trackplayer_menu", "type", "REPORT_FROM_MENU"))
        }
    }

    /**
     * Formats the toolbar title in the server time zone, using the device 12/24-hour setting and
     * the default locale. Same day gives "MMM dd, 08:00 - 17:30"; different days in one year give
     * "MMM dd, 08:00 - MMM dd, 17:30"; different years also add "yyyy" after each end.
     */
    private fun formatTrackRange(request: TrackPlayerParameters): String {
        // Создаем Calendar для начала и конца периода с сохранением временной зоны пользователя
        val fromCal = Calendar.getInstance(request.serverTime.timeZone)
        fromCal.timeInMillis = request.rangeStart
        
        val toCal = Calendar.getInstance(request.serverTime.timeZone)
        toCal.timeInMillis = request.rangeEnd
        
        val is24Hour = android.text.format.DateFormat.is24HourFormat(mainActivity)
        val timeFormat = if (is24Hour) "HH:mm" else "hh:mm a"

        // A day counts as the same only when both DAY_OF_YEAR and YEAR match, so the same day
        // number in different years falls through to the year branch.
        return when {
            // Если это один день (даты совпадают)
            fromCal.get(Calendar.DAY_OF_YEAR) == toCal.get(Calendar.DAY_OF_YEAR) && 
            fromCal.get(Calendar.YEAR) == toCal.get(Calendar.YEAR) -> {
                val fromTimeStr = SimpleDateFormat(timeFormat).apply { timeZone = request.serverTime.timeZone }.format(fromCal.time)
                val toTimeStr = SimpleDateFormat(timeFormat).apply { timeZone = request.serverTime.timeZone }.format(toCal.time)
                "${SimpleDateFormat("MMM dd").apply { timeZone = request.serverTime.timeZone }.format(fromCal.time)}, $fromTimeStr - $toTimeStr"
            }
            // Если это разные дни в одном году
            fromCal.get(Calendar.YEAR) == toCal.get(Calendar.YEAR) -> {
                val fromStr = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = request.serverTime.timeZone }.format(fromCal.time)
                val toStr = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = request.serverTime.timeZone }.format(toCal.time)
                "$fromStr - $toStr"
            }
            // Если это разные годы
            else -> {
                val fromStr = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = request.serverTime.timeZone }.format(fromCal.time)
                val toStr = SimpleDateFormat("MMM dd, $timeFormat").apply { timeZone = request.serverTime.timeZone }.format(toCal.time)
                val fromYear = SimpleDateFormat("yyyy").apply { timeZone = request.serverTime.timeZone }.format(fromCal.time)
                val toYear = SimpleDateFormat("yyyy").apply { timeZone = request.serverTime.timeZone }.format(toCal.time)
                "$fromStr, $fromYear - $toStr, $toYear"
            }
        }
    }

    /**
     * Only enabling has an effect: it reports the "path_tracks_execute" screen name.
     */
    override fun setEnabled(enabled: Boolean) {
        if (!enabled) return
        analyticsTrackScreen.setScreenName("path_tracks_execute").execute {}
    }

    /**
     * Callback from the map: reruns setupTrackMap while a view exists, except for the single call
     * right after an onboarding event.
     */
    override fun setBusy(busy: Boolean) {
        // Один перезапуск карты пропускается после событий онбординга
        if (shouldSkipNextMarginCallback) {
            shouldSkipNextMarginCallback = false
            return
        }
        if (binding != null) {
            setupTrackMap()
        }
    }

    /**
     * Back is handled inside the screen only for ALL_EVENTS and EVENT; the player and the legend
     * use the default router back.
     */
    override fun handleBack(): Boolean {
        return when (currentSection) {
            Section.ALL_EVENTS,
            Section.EVENT -> {
                handleBackPress()
                true
            }
            else -> super.handleBack()
        }
    }

    companion object {
        /**
         * The four mutually exclusive panels below the map; getSectionViews and getSectionHeight
         * give each one its views and its padding.
         */
        enum class Section {
            TRACK_PLAYER,
            LEGEND,
            ALL_EVENTS,
            EVENT
        }
    }
    
}
