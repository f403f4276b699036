/*
 * Drives the unit menu screen by running injected use cases and passing their results to the
 * attached UnitMenuView through withView. Most user actions post an analytics event with an empty
 * callback and then hand off to AppNavigator or ShareHelper. initUnit loads the unit list and
 * subscribes to AccountBadgeEvent.UNIT_UPDATE so that each update reloads it;
 * onUnitUpdateRequested or destroy drops that subscription. Use case results are folded into a
 * failure branch, mostly empty, and a success branch.
 */
package app.unitmenu

import android.os.Handler
import app.interactor.GetSessionFlag
import app.interactor.GetUnitWithState
import app.interactor.GetUnitsWithStates
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SetSessionIndex
import app.interactor.TrackScreenView
import app.interactor.UnitInitialization
import app.rating.RatePromptChecker
import app.rating.RatePromptTimestamp
import app.rating.SessionReset
import app.rating.VisitCounter
import app.repository.SessionRepository
import app.ui.AppNavigator
import app.ui.EventBinder
import app.ui.ShareHelper
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import events.AccountBadgeEvent
import events.ViewSubscriber
import app.feedback.GetFeedbackInfoUseCase
import logging.AnalyticsLogger
import so.UnitMapper.toPlaybackUnit
import app.model.PlaybackUnit
import onboarding.SensorsOnboardingChecker
import report.ReportExecutionChecker
import ui.AppFeatureFlags

class UnitMenuPresenter constructor(
    private var getAllUnits: GetUnitsWithStates,
    subscriber: ViewSubscriber,
    private var getUnit: GetUnitWithState,
    private var intentNavigator: ShareHelper,
    private var analyticsPostEvent: PostAnalyticsEventInteractor,
    private val getUnitInfoTab: GetSessionFlag,
    private val setUnitInfoTab: SetSessionIndex,
    private var appNavigator: AppNavigator,
    private val isReportExecuting: ReportExecutionChecker,
    private val analyticsTrackScreen: TrackScreenView,
    private val unitInitialization: UnitInitialization,
    private val increaseSensorsClickCount: VisitCounter,
    private val doNotShowSensorsFeedback: SessionReset,
    private val showSensorsFeedbackLater: RatePromptTimestamp,
    private val shouldShowSensorsFeedback: RatePromptChecker,
    private val getFeedbackInfo: GetFeedbackInfoUseCase,
    private val isOnboardingForSensorsRequired: SensorsOnboardingChecker,
    private val sessionRepository: SessionRepository

) : EventBinder<UnitMenuView>(subscriber), UnitMenuContract {

    override fun loadInfoTab() {
        // If the saved tab range cannot be read, the view falls back to the range 0 to 1;
        // otherwise the stored pair becomes start and end.
        getUnitInfoTab.execute { result ->
            result.fold({
                withView { it.setTabRange(0, 1) }
            }, { range ->
                withView { it.setTabRange(range.first, range.second) }
            })
        }
    }

    /**
     * A failed lookup leaves the view unchanged. The session time zone offset is multiplied by
     * 1000 before mapping, so 7200 becomes 7200000.
     */
    override fun loadUnit(unitId: Long) {
        getUnit.setUnitId(unitId).execute { result ->
            result.fold({
                //do nothing
            }, { values ->
                withView { it.showUnit(toPlaybackUnit(values.first, values.second, sessionRepository.getTimeZoneOffset() * 1000)) }
            })
        }
    }

    /**
     * Initialization runs first, then an immediate refresh; after that, every UNIT_UPDATE event
     * repeats the refresh with the same id until unsubscribed.
     */
    override fun initUnit(unitId: Long) {
        unitInitialization.initialize(unitId)
        refreshUnits(unitId)
        subscribe(AccountBadgeEvent.UNIT_UPDATE) {
            refreshUnits(unitId)
        }
    }

    /**
     * Logs the feedback info together with the given string under the [SENSORS_CHART] tag; if the
     * info cannot be fetched, nothing is logged and the view is not touched.
     */
    override fun showSensorsChart(severOidWithTemp: String) {
        getFeedbackInfo.execute { result ->
            result.fold({

            }, { info ->
                AnalyticsLogger.log(info, severOidWithTemp, "[SENSORS_CHART]")
            })
        }
    }

    /**
     * Only records the send-command event, and its result is ignored.
     */
    override fun sendCommand(unit: PlaybackUnit) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_UNIT_MENU,
                EVENT_TYPE,
                EVENT_SEND_COMMAND
            )
        ).execute {

        }
    }

    /**
     * Answers synchronously from the rate prompt checker, unlike the loads, which deliver results
     * through callbacks.
     */
    override fun canShowSensorsFeedback(): Boolean {
        return shouldShowSensorsFeedback.shouldShowRatePrompt()
    }

    /**
     * The event carries only the name, with no type key or value.
     */
    override fun trackEvent(name: String) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                name
            )
        ).execute {

        }
    }

    /**
     * Navigation is called outside the analytics callback, so it neither waits for nor depends on
     * the event's result.
     */
    override fun trackUnit(unit: PlaybackUnit) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
             ANALYTICS_EVENT_UNIT_MENU,
                EVENT_TYPE,
                EVENT_TRACK
            )
        ).execute {

        }
        appNavigator.openTracking(unit)
    }

    /**
     * The copy goes through ShareHelper right after the event is posted, in the same way.
     */
    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_UNIT_MENU,
                EVENT_TYPE,
                EVENT_COPY_COORDINATES
            )
        ).execute { }
        intentNavigator.copyCoordinates(coordinates)
    }

    /**
     * Stops the refresh on each unit update that initUnit started.
     */
    override fun onUnitUpdateRequested() {
        unsubscribe(AccountBadgeEvent.UNIT_UPDATE)
    }

    override fun shareLocation(unitsIds: LongArray) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_UNIT_MENU,
                EVENT_TYPE,
                EVENT_SHARE_LOCATION
            )
        ).execute {

        }
        appNavigator.openShareLocation(unitsIds)
    }


    /**
     * Only records an event, under ANALYTICS_EVENT_UNIT_MENU_OPEN instead of the menu event name.
     */
    override fun openUnitDetails() {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_UNIT_MENU_OPEN,
                EVENT_TYPE,
                EVENT_BUTTON_UNIT_DETAILS
            )
        ).execute {

        }
    }

    /**
     * Both coordinates must be non-null: they are force-unwrapped after the event has already been
     * posted.
     */
    override fun openMaps(lat: Double?, lng: Double?) {
        withView {
            analyticsPostEvent.withEvent(
                AnalyticsEvent(
                    ANALYTICS_EVENT_UNIT_MENU,
                    EVENT_TYPE,
                    EVENT_OPEN_MAPS
                )
            ).execute {

            }
            it.showMap(lat!!, lng!!)
        }
    }

    /**
     * Stores tabButtonId and itemId together as one Pair and launches without a callback.
     */
    override fun saveUnitDetailsTab(tabButtonId: Int, itemId: Int, previousTab: Boolean) {
        setUnitInfoTab.withIndex(Pair(tabButtonId, itemId)).launch()
    }

    override fun editUnit(unit: PlaybackUnit) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_UNIT_MENU,
                EVENT_TYPE,
                EVENT_EDIT
            )
        ).execute {

        }
        appNavigator.openEditUnit(unit)
    }

    /**
     * These three feed the sensors feedback prompt: a click is counted, 'later' stamps the prompt
     * as shown, and 'never' clears its session state.
     */
    override fun onSensorsClick() {
        increaseSensorsClickCount.recordLaunch()
    }

    override fun laterSensorsFeedback() {
        showSensorsFeedbackLater.markRatePromptShown()
    }

    override fun dismissSensorsFeedbackForever() {
        doNotShowSensorsFeedback.clearSession()
    }

    /**
     * The answer string goes in as the value of the answer parameter.
     */
    override fun sendSensorsFeedbackAnswer(answer: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent(ANALYTICS_EVENT_SENSORS_FEEDBACK, EVENT_PARAM_ANSWER, answer)).execute { }
    }

    /**
     * The same mutable list is passed straight on to the navigator.
     */
    override fun reportUnits(unitists: MutableList<Long>) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_UNIT_MENU,
                EVENT_TYPE,
                EVENT_REPORT
            )
        ).execute {

        }
        appNavigator.openReport(unitists)
    }

    /**
     * Reads the report execution flag at call time and pushes it to the view.
     */
    override fun updateReportState() {
        withView { it.setReportEnabled(isReportExecuting.isExecuting()) }
    }

    /**
     * Reports a screen view under the unit details path name each time the presenter is reset.
     */
    override fun onReset() {
        analyticsTrackScreen.setScreenName(ANALYTICS_EVENT_UNIT_DETAILS).execute { }
    }

    /**
     * A failed load is ignored. On success, each map entry becomes a PlaybackUnit without the time
     * zone offset that loadUnit applies. The list reaches the view DELAY_MS (300 ms) later,
     * through a new Handler bound to the Looper of the thread running this callback.
     */
    fun refreshUnits(unitId: Long) {
        getAllUnits.execute { result ->
            result.fold({}, { units ->
                Handler().postDelayed({
                    withView { view ->
                        view.showUnits(units.map {
                            toPlaybackUnit(it.key, it.value)
                        })
                    }
                }, DELAY_MS)
            })
        }
    }

    /**
     * After the base teardown, also drops the UNIT_UPDATE subscription that initUnit added.
     */
    override fun destroy() {
        super.destroy()
        unsubscribe(AccountBadgeEvent.UNIT_UPDATE)
    }

    /**
     * Unless the feature flag disables onboarding, asks whether sensors onboarding is required and
     * closes the menu when it is; a failure leaves the menu open.
     */
    override fun onViewAttached(view: UnitMenuView) {
        super.onViewAttached(view)
        if (!AppFeatureFlags.isOnboardingDisabled()) {
            isOnboardingForSensorsRequired.execute { result ->
                result.fold({

                }, {
                    if (it) appNavigator.closeMenu()
                })
            }
        }
    }

    override fun onUnitTabSelected(selectedTabIndex: Int) {

        // Index 0 maps to info; every other index, negative ones included, maps to history.
        val eventParam = if (selectedTabIndex == 0) {
            EVENT_PARAM_INFO
        } else {
            EVENT_PARAM_HISTORY
        }

        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                ANALYTICS_EVENT_TAB,
                EVENT_PARAM_TAB,
                eventParam
            )
        ).execute {

        }
    }
}

/**
 * Event names, parameter keys and values that the presenter sends in its analytics events.
 */
const val ANALYTICS_EVENT_UNIT_MENU = "unit_menu"
const val ANALYTICS_EVENT_UNIT_MENU_OPEN = "unit_menu_open"
const val ANALYTICS_EVENT_UNIT_DETAILS = "path_unit_details"
const val ANALYTICS_EVENT_TAB = "unit_tab"
const val EVENT_TYPE = "type"
const val EVENT_PARAM_TAB = "unit_tab_param"
const val EVENT_PARAM_INFO = "info"
const val EVENT_PARAM_HISTORY = "history"
const val EVENT_SHARE_LOCATION = "SHARE_LOCATION"
const val EVENT_COPY_COORDINATES = "COPY_COORDINATES"
const val EVENT_EDIT = "EDIT"
const val EVENT_REPORT = "REPORT_FROM_MENU"
const val EVENT_TRACK = "TRACK"
const val EVENT_OPEN_MAPS = "OPEN_MAPS_APP"
const val EVENT_BUTTON_UNIT_DETAILS = "button_unit_details"
const val EVENT_SEND_COMMAND = "SEND_COMMAND"
const val ANALYTICS_EVENT_SENSORS_FEEDBACK = "sensors_feedback"
const val EVENT_PARAM_ANSWER = "answer"

/**
 * Delay in milliseconds before a refreshed unit list is handed to the view.
 */
const val DELAY_MS = 300L
