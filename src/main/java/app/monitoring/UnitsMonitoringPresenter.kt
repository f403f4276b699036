/*
 * Drives the monitoring unit list screen: it reacts to view actions, runs use cases and pushes
 * results back through withView. A refresh first updates session flags. If that succeeds, the
 * first refresh starts item-state polling and subscribes to UNIT_UPDATE events, whose handler
 * loads unit states; later refreshes load directly. Loaded units are mapped to list items and
 * shown, and their ids and count are kept for selection toggles and search analytics. Attaching
 * the view checks for new units, promo cards and hosting mode, and detaching drops the UNIT_UPDATE
 * subscription. Most menu actions post an analytics event before navigating or copying.
 */
package app.monitoring

import bk.BaseUseCase

import bq.SearchLabels

import result.AssignmentResult

import app.ui.AppNavigator
import app.ui.EventBinder
import app.ui.ShareHelper

import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

import events.AccountBadgeEvent
import events.ViewSubscriber

import app.interactor.CheckSessionValidity
import app.interactor.ClearSession
import app.interactor.ClearSessionInteractor
import app.interactor.ItemStatePolling
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SyncUnitStates
import app.interactor.UnitListUpdateInteractor

import app.repository.SessionRepository
import app.repository.UnitRepository

import mk.AddUnitsIfMonitoringListIsEmpty
import mk.AreNewMonitoringItemsAvailable

import rk.IsHostingMonitoringMode
import rk.UpdateSessionItemsUseCase

import sn.PromoSource

import so.UnitMapper

import app.res.styleable.Logger

import app.model.PlaybackUnit

import kotlinx.coroutines.launch

import vk.HidePromoForCard
import vk.IsPromoRequiredForCard
import vk.SkipPromoForCard

import report.ReportExecutionChecker as IsReportExecuting

class UnitsMonitoringPresenter(
        private var getUnits: SyncUnitStates,
        private var updateSessionItems: UpdateSessionItemsUseCase,
        private val areNewMonitoringItemsAvailable: AreNewMonitoringItemsAvailable,
        private val subscriber: ViewSubscriber,
        private val itemRepository: UnitRepository,
        private val appNavigator: AppNavigator,
        private val intentNavigator: ShareHelper,
        private val listenEvents: ItemStatePolling,
        private var analyticsPostEvent: PostAnalyticsEventInteractor,
        private var isReportExecuting: IsReportExecuting,
        private var isNewUnitsAvailable: CheckSessionValidity,
        private var addNewUnits: ClearSessionInteractor,
        private var clearNewUnits: ClearSession,
        private val addUnitsIfMonitoringListIsEmpty: AddUnitsIfMonitoringListIsEmpty,
        private val isHostingMonitoringMode: IsHostingMonitoringMode,
        private val updateMonitoringUnits: UnitListUpdateInteractor,
        private val sessionRepository: SessionRepository,
        private val isPromoForCustomizableUnitCardRequired: IsPromoRequiredForCard,
        private val hidePromoForCustomizableUnitCard: HidePromoForCard,
        private val skipPromoForCustomizableUnitCard: SkipPromoForCard
) : EventBinder<PlaybackActions>(subscriber), UnitsActions {

    /**
     * Number of units in the last loaded map; searchUnits posts no analytics while it is zero.
     */
    private var unitCount: Int = 0

    private var isHostingMode = false
    private var isRefreshRequested = false //handed to the view with the next loaded units, then reset
    /**
     * Set while a getUnits call runs, so overlapping UNIT_UPDATE events start no second load; both
     * result handlers clear it.
     */
    private var isLoadInProgress = false
    /**
     * Ids of the last loaded units, replaced on each load; toggleUnitSelection builds the uploaded
     * selection from them.
     */
    private var unitIds: List<Long> = ArrayList()

    private var isPendingInitialLoad = true

    /**
     * Id of the UNIT_UPDATE subscription. Empty means polling has not been started, which
     * startUnitUpdates and attachView test. detachView unsubscribes it but keeps the value.
     */
    private var loadingJobId = ""

    private fun observeUpdateEvents() {
        subscribe(AccountBadgeEvent.UNIT_CREATED, ::reloadUnitsOnEvent)
    }

    private fun reloadUnitsOnEvent() {
        loadUnitsAndObserve()
    }

    /**
     * Runs on attach and again on every UNIT_CREATED event. It shows the new-units message when
     * the check reports true, ignores failures, and subscribes to UNIT_CREATED.
     */
    private fun loadUnitsAndObserve() {
        isNewUnitsAvailable.execute { result -> result.fold({ }, ::handleNewUnitsAvailable) }
        observeUpdateEvents()

    }

    private fun observePromoCardRequired() {
        isPromoForCustomizableUnitCardRequired.execute { result -> result.fold({ }, ::handlePromoRequired) }
    }

    fun stopInitialLoad() {
        isPendingInitialLoad = false
    }

    /**
     * Registers refreshFromHosting as the restore action and shows the spinner only when
     * forceClearCaches is set. It also marks the next loaded list as a refresh. The flags update
     * must succeed before units are loaded; on failure only the spinner is hidden.
     */
    override fun refresh(forceClearCaches: Boolean) {
        setRestoreAction(::refreshFromHosting)

        if (forceClearCaches) {
            withView(::showRefreshing)
        }

        isRefreshRequested = true
        updateSessionItems.withFlags(true, false).execute { result ->
            result.fold(::handleUpdateFlagsError, ::handleUpdateFlagsSuccess)
        }
        isPendingInitialLoad = false
    }

    override fun attachView(view: PlaybackActions) {
        super.attachView(view)
        // If polling was started before, the subscription dropped by detachView is renewed here
        // and its new id stored. On a first attach the id is empty, so nothing is subscribed until
        // a refresh succeeds.
        if (loadingJobId.isNotEmpty()) {
            loadingJobId = subscriber.subscribe(AccountBadgeEvent.UNIT_UPDATE, ::loadUnitsAfterUpdate)
        }
        observePromoCardRequired()
        loadUnitsAndObserve()
        observeHostingModeChanges()
    }

    /**
     * On the first successful refresh, starts polling with configure(true) and subscribes so each
     * UNIT_UPDATE reloads units. Once the id is set, a refresh loads units directly instead of
     * starting polling again.
     */
    private fun startUnitUpdates() {
        if (loadingJobId.isEmpty()) {
            val unitUpdates = listenEvents.configure(true).launch()
            BaseUseCase.start(unitUpdates)
            loadingJobId = subscriber.subscribe(AccountBadgeEvent.UNIT_UPDATE, ::loadUnitsAfterUpdate)
        } else {
            loadMonitoringUnits()
        }
    }

    private fun loadUnitsAfterUpdate() {
        loadMonitoringUnits()
    }

    private fun loadMonitoringUnits() {

        if (isLoadInProgress) return

        isLoadInProgress = true

        getUnits.execute { result ->
            result.fold(::handleMonitoringUnitsError, ::handleMonitoringUnitsLoaded)
        }
    }

    /**
     * Clears the flag so the next event can retry and hides the spinner; unitIds and unitCount
     * keep their previous values.
     */
    private fun handleMonitoringUnitsError(failure: AssignmentResult) {
        Logger.log("Could not load monitoring units")
        isLoadInProgress = false
        withView(::hideLoadingView)
    }

    private fun handleMonitoringUnitsLoaded(units: Map<AppUnit, UnitState?>): Any {
        applyMonitoringUnits(units)
        isLoadInProgress = false
        return Any()
    }

    /**
     * Stores the mode so list swipes upload with the matching mode value, and forwards it to the
     * view.
     */
    private fun handleHostingMode(isHostingMode: Boolean) {
        this.isHostingMode = isHostingMode
        withView { view -> view.setHostingMode(isHostingMode) }
    }

    private fun handleUpdateFlagsError(failure: AssignmentResult) {
        Logger.log("Update Data Flags Failure")
        withView(::hideRefreshing)
    }

    override fun onAddNewUnitsClicked() {
        addNewUnits.execute { }
    }

    override fun onClearNewUnitsClicked() {
        clearNewUnits.execute { }
    }

    override fun detachView() {
        super.detachView()
        subscriber.unsubscribe(loadingJobId)
    }

    override fun observeHostingModeChanges() {
        isHostingMonitoringMode
                .execute { result -> result.fold({ }, ::handleHostingMode) }
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.withEvent(
                AnalyticsEvent(
                        "unit_menu",
                        "type",
                        "COPY_COORDINATES")).execute { }
        intentNavigator.copyCoordinates(coordinates)
    }

    override fun trackUnit(unit: PlaybackUnit) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "TRACK")).execute { }
        appNavigator.openTracking(unit)
    }

    override fun searchUnits(text: String?) {
        // Search analytics is skipped until units have loaded. The label uses the query when
        // present, otherwise only the count.
        if (unitCount != 0) {
            val message = if (text != null) SearchLabels.forQuery(unitCount, text) else SearchLabels.forCount(unitCount)
            analyticsPostEvent.withEvent(
                    AnalyticsEvent(
                            "search",
                            "units",
                            message)).execute { }
        }
    }

    /**
     * Only ids mapped to true are sent. The update flow is collected in scope and its values are
     * ignored.
     */
    private fun withAnalyticsListSwipe(map: Map<Long, Boolean>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("list_swipe")).execute { }
        // The selection is uploaded in the current hosting mode: synced with the web (1) or manual (2).
        scope.launch { updateMonitoringUnits(true, map.filterValues { it }.keys.toList(), if (isHostingMode) 1 else 2).collect { } }
    }

    override fun shareLocation(id: LongArray) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION")).execute { }
        appNavigator.openShareLocation(id)
    }

    override fun openMaps(lat: Double?, lon: Double?) {
        withView { view -> openMapsApp(lat, lon, view) }
    }

    override fun openPromo() {
        appNavigator.openPromo(PromoSource.CAME_FROM_PROMO)
    }

    override fun skipPromoCard() {
        skipPromoForCustomizableUnitCard.execute { }
    }

    override fun editUnit(unit: PlaybackUnit) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "EDIT")).execute { }
        appNavigator.openEditUnit(unit)
    }

    override fun isReportExecuting(): Boolean {
        return isReportExecuting.isExecuting()
    }

    override fun sendCommand(unit: PlaybackUnit) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")).execute { }
    }

    override fun onUpdateFlagsClicked() {
        hidePromoForCustomizableUnitCard.execute { }
    }

    override fun reportFromMenu(listIds: List<Long>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU")).execute { }
        appNavigator.openReport(listIds)
    }

    /**
     * Uploads every loaded id except the given one. Example: unitIds [1, 2, 3] and id 2 give
     * {1=true, 2=false, 3=true}, so [1, 3] is sent. An id not in the list adds only a false entry,
     * so all loaded ids are sent.
     */
    override fun toggleUnitSelection(id: Long) {
        val replaced = unitIds.associateBy({ it }, { true }).toMutableMap()

        replaced[id] = false

        withAnalyticsListSwipe(replaced)
    }


    /**
     * Called on each successful load, including an empty map, which resets unitIds to empty and
     * unitCount to zero.
     */
    private fun applyMonitoringUnits(map: Map<AppUnit, UnitState?>) {
        //store for future selection
        unitIds = map.keys.map { it.id }

        unitCount = map.size

        // Passes whether the map is empty to the use case on every load, not only when it is
        // empty.
        addUnitsIfMonitoringListIsEmpty.withEmptyList(map.isEmpty()).execute { }
        withView { view -> showMonitoringUnits(map, view) }
    }

    private fun handleNewUnitsAvailable(newUnitsAreAvailable: Boolean) {
        if (newUnitsAreAvailable) withView(::showNewUnitsMessage)
    }

    private fun showNewUnitsMessage(view: PlaybackActions) {
        view.showNewUnitsMessage()
    }

    private fun handlePromoRequired(promoIsRequired: Boolean) {
        withView { view -> showPromoCard(promoIsRequired, view) }
    }

    private fun showPromoCard(promoShouldBeShown: Boolean, view: PlaybackActions) {
        if (promoShouldBeShown) {
            view.showPromo()
        }
    }

    /**
     * Restore action set in refresh; it always passes true, so the spinner is shown.
     */
    private fun refreshFromHosting() {
        refresh(true)
    }

    private fun showRefreshing(it: PlaybackActions) {
        it.setRefreshing(true)
    }

    private fun handleUpdateFlagsSuccess(it: Unit) {
        startUnitUpdates()
    }


    private fun hideRefreshing(it: PlaybackActions) {
        it.setRefreshing(false)
    }

    /**
     * Each AppUnit with its possibly null state becomes a PlaybackUnit, using the session
     * time-zone offset multiplied by 1000, and the result is converted into list items.
     */
    private fun showMonitoringUnits(map: Map<AppUnit, UnitState?>, view: PlaybackActions) {
        val entities = map.map { unitState: Map.Entry<AppUnit, UnitState?> ->
            UnitMapper.toPlaybackUnit(unitState.key, unitState.value, sessionRepository.getTimeZoneOffset() * 1000)
        }
        val mappedItems = UnitMapper.toListItems(entities)
        // isRefreshRequested is passed before it is reset, so only the first list shown after a
        // refresh carries true. The spinner is stopped afterwards in every case.
        view.showUnits(mappedItems, isRefreshRequested)

        if (isRefreshRequested) {
            isRefreshRequested = false
        }

        view.setRefreshing(false)
    }

    private fun hideLoadingView(view: PlaybackActions) {
        view.setRefreshing(false)
    }

    private fun openMapsApp(lat: Double?, lon: Double?, view: PlaybackActions) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
                .execute { }

        view.openExternalMap(lat!!, lon!!)
    }

}
