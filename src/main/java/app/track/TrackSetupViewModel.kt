/*
 * Drives a track-building setup screen: it keeps the chosen unit, time interval and event-marker
 * selection in one StateFlow and stores that selection as JSON through the session repository.
 * Each screen action enters through onUiEvent and goes to a private handler; handlers that change
 * the interval or markers are followed by updateSelection, which stores the new state.
 * ScreenOpened has to come first, because initUiState fetches the server time and every interval
 * setter returns early while serverTime is null. A build request loads tracks, then loads the unit
 * model and tracks info in parallel, and reports the outcome as a one-shot effect. The build
 * coroutines share buildTrackJob, so a cancel stops all of them.
 */
package app.track

import android.app.Application
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import events.EventObservable
import result.AssignmentResult as Failure
import app.feedback.GetFeedbackInfoUseCase
import app.features.FeatureFlags
import app.interactor.GetAccessibleUnits
import app.interactor.GetSession
import app.interactor.GetUnitWithState
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SettingsChecker
import app.interval.DatePreset
import so.UnitMapper.toPlaybackUnit as toUnitModel
import app.repository.SessionRepository
import app.track.model.SelectedUnit
import app.track.model.SelectionProperties
import app.track.model.TrackEventType
import app.track.model.TrackPlayerParameters
import app.track.model.TrackUnit
import app.track.model.createTrackEventMarkers as getTrackEventMarkers
import app.track.model.TrackSpeedMapper.map as mapSensors
import app.track.TrackBuildResult as TrackSetupEffect
import app.tracks.GetTracksInfoUseCase
import app.tracks.LoadTracks
import app.model.PlaybackUnit as UnitModel
import com.google.gson.Gson
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import com.poweriotsolutions.powernav.R
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MILLISECOND
import java.util.Calendar.MINUTE
import java.util.Calendar.MONDAY
import java.util.Calendar.MONTH
import java.util.Calendar.SECOND
import java.util.Calendar.getInstance
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Uses the Application context to resolve the distance-unit strings and the track event marker
 * list; every other dependency is reached through its interactor or repository call.
 */
class TrackSetupViewModel(
    private val application: Application,
    private val getServerTime: GetSession,
    private val isLocalVersionLowerThan2204: SettingsChecker,
    private val postAnalytics: PostAnalyticsEventInteractor,
    private val sessionRepository: SessionRepository,
    private val loadUnits: GetAccessibleUnits,
    private val loadTracks: LoadTracks,
    private val getTracksInfo: GetTracksInfoUseCase,
    private val getUnitModel: GetUnitWithState,
    private val eventObservable: EventObservable,
    private val getFeedbackInfo: GetFeedbackInfoUseCase,
) : AndroidViewModel(application) {

    /**
     * Single source of screen state; some handlers change it with compare-and-set loops, others
     * with update or direct assignment.
     */
    private val _uiState = MutableStateFlow(TrackSetupUiState())

    /**
     * With unlimited capacity, trySend buffers each effect without suspending until a collector
     * receives it.
     */
    private val _effect = Channel<TrackSetupEffect>(Channel.UNLIMITED)

    /**
     * Serializes SelectedUnit to the string kept by sessionRepository, and parses it back in
     * loadSavedSetup.
     */
    val gson = Gson()
    /**
     * Unit chosen through SetUnit; the next initUiState reads it, lets it win over the saved unit,
     * and then sets it back to null.
     */
    private var selectedUnit: TrackUnit? = null
    /**
     * Parent job for build coroutines; a coroutine launched with it in its context has it as
     * parent in place of the viewModelScope job.
     */
    private var buildTrackJob: CompletableJob = Job()

    /**
     * A cancelled Job cannot run new children, because a coroutine launched under it is cancelled
     * at once, so a fresh Job replaces it here before a new build.
     */
    private fun getBuildTrackJob(): CompletableJob {
        if (buildTrackJob.isCancelled) {
            buildTrackJob = Job()
        }
        return buildTrackJob
    }

    /**
     * The build coroutines are parented to buildTrackJob instead of the scope's job, so clearing
     * viewModelScope alone would not stop them; cancelling the job explicitly does.
     */
    override fun onCleared() {
        buildTrackJob.cancel()
        super.onCleared()
    }

    val uiState: StateFlow<TrackSetupUiState> = _uiState.asStateFlow()

    /**
     * receiveAsFlow hands each effect to one collector only, and effects sent before collection
     * starts stay buffered.
     */
    val effects: Flow<TrackSetupEffect> = _effect.receiveAsFlow()

    /**
     * Maps each screen action to its handler; changes to the interval or markers are persisted
     * right after through updateSelection.
     */
    fun onUiEvent(uiEvent: TrackSetupAction) {
        when (uiEvent) {
            is TrackSetupAction.SetUnit -> setSelectedUnit(uiEvent.unit)
            is TrackSetupAction.ShowTrackBuilding -> buildTrack()
            is TrackSetupAction.StopTracking -> resetState()
            is TrackSetupAction.DateTimePickerOpened -> hideIntervalSelection()
            is TrackSetupAction.TrackBuildResultHandled -> clearTrackBuilding()
            is TrackSetupAction.SelectStartDate -> setFromTimeToCurrentTrip()
            is TrackSetupAction.SelectEndDate -> setToTimeToCurrentTrip()
            is TrackSetupAction.ChangeFrom -> {
                setFromTimeAndClampTo(uiEvent.fromInMs)
                updateSelection()
            }
            is TrackSetupAction.ChangeTo -> {
                setToTime(uiEvent.toInMs)
                updateSelection()
            }
            is TrackSetupAction.ChangeInterval -> {
                setInterval(uiEvent.interval)
                updateSelection()
            }
            is TrackSetupAction.SelectTrackEventMarker -> {
                addEventType(uiEvent.trackEventMarker)
                updateSelection()
            }
            is TrackSetupAction.UnselectTrackEventMarker -> {
                removeEventType(uiEvent.trackEventMarker)
                updateSelection()
            }
            is TrackSetupAction.ToggleAllMarkers -> {
                selectAllEventMarkers()
                updateSelection()
            }
            is TrackSetupAction.ClearSelection -> {
                clearEventTypes()
                updateSelection()
            }
            is TrackSetupAction.ScreenOpened -> initUiState()
            is TrackSetupAction.CancelTrackBuilding -> cancelTrackBuilding()
            is TrackSetupAction.PostAnalytics -> sendAnalytics(
                uiEvent.event,
                uiEvent.parameter,
                uiEvent.value
            )
        }
    }

    /**
     * Returns without setting trackBuilding when the unit, server time, from or to is missing, so
     * the request is silently ignored.
     */
    private fun buildTrack() {
        val localUnit = _uiState.value.unit ?: return
        var localServerTimeModel = _uiState.value.serverTime ?: return
        var localFrom = _uiState.value.fromInMs ?: return
        var localTo = _uiState.value.toInMs ?: return
        val localEventTypes = _uiState.value.selectedTrackEventMarkers
        // Shift the interval when the time zone at its start differs from the current server time zone
        val fromServerTime = sessionRepository.getServerTimeAt(localFrom)
        // Example: the server zone is now +3h (10800000) and at from it was +2h (7200000), so
        // delta is 3600000; both bounds move forward one hour, and the server time model at from
        // is used from here on.
        val delta = localServerTimeModel.timeZone.rawOffset - fromServerTime.timeZone.rawOffset
        if (delta != 0) {
            localServerTimeModel = fromServerTime
            localFrom += delta
            localTo += delta
        }

        val duration = localTo - localFrom
        // toDays truncates, so a 36-hour interval is reported as "1" day.
        val days = TimeUnit.MILLISECONDS.toDays(duration)
        sendAnalytics("tracks_interval", "days", days.toString())
        var type: String
        var value: String
        // Sends one analytics event per marker type with "1" when selected and "0" when not;
        // IMAGES and VIDEO leave type empty and are skipped.
        for (eventType in TrackEventType.entries) {
            value = if (_uiState.value.selectedTrackEventMarkers.contains(eventType)) {
                "1"
            } else {
                "0"
            }
            type = ""
            when (eventType) {
                TrackEventType.FUEL_DRAINS -> type = "fuel_drains"
                TrackEventType.FUEL_FILLING -> type = "fuel_filling"
                TrackEventType.CHARGES -> type = "charging"
                TrackEventType.REGISTERED_EVENTS -> type = "registered_event"
                TrackEventType.SPEEDING -> type = "speeding"
                TrackEventType.PARKING -> type = "parking"
                TrackEventType.IMAGES -> {}
                TrackEventType.VIDEO -> {}
            }
            if (type.isNotEmpty()) {
                sendAnalytics("track_events_checkbox", type, value)
            }
        }

        // The loop retries until trackBuilding is set on a state that no other writer replaced
        // between the read and the set.
        val atomic = _uiState
        while (true) {
            val old = atomic.value
            if (atomic.compareAndSet(old, old.copy(trackBuilding = true))) {
                break
            }
        }

        // Unit types 0 and 3 take the km string, every other type the mi string; the string is
        // passed as the last argument to loadTracks.
        val units = application.applicationContext.getString(
            if (localUnit.unitType == 0 || localUnit.unitType == 3) {
                R.string.km_from
            } else {
                R.string.mi_from
            }
        )

        // Launched under the build job so CancelTrackBuilding can cancel the load.
        // buildTrackPlayerParameters starts its coroutine under the same job, so cancelling
        // after a non-zero count stops that step too.
        viewModelScope.launch(getBuildTrackJob()) {
            // Bounds go in as seconds after truncating division by 1000; charges are asked for
            // only when they are selected and FeatureFlags allows them.
            loadTracks.invoke(
                localUnit.id,
                localFrom / 1000,
                localTo / 1000,
                localEventTypes.contains(
                    TrackEventType.REGISTERED_EVENTS
                ),
                localEventTypes.contains(
                    TrackEventType.SPEEDING
                ),
                localEventTypes.contains(
                    TrackEventType.FUEL_FILLING
                ),
                localEventTypes.contains(
                    TrackEventType.FUEL_DRAINS
                ),
                localEventTypes.contains(
                    TrackEventType.CHARGES
                ) && FeatureFlags.isChargesAvailable(),
                localEventTypes.contains(
                    TrackEventType.PARKING
                ),
                units
            ).collectLatest { result ->
                result.fold(
                    { failure ->
                        if (failure is Failure.Empty) {
                            // Failure.Empty means NoData and any other failure means BuildError;
                            // trackBuilding stays true until clearTrackBuilding or
                            // cancelTrackBuilding resets it.
                            _effect.trySend(TrackSetupEffect.NoData)
                        } else {
                            _effect.trySend(TrackSetupEffect.BuildError)
                        }
                    },
                    { count ->
                        if (count == 0) {
                            // A count of zero gives NoData, like an Empty failure, and no player
                            // parameters are built.
                            _effect.trySend(TrackSetupEffect.NoData)
                        } else {
                            // Passes the bounds after any time-zone shift, and the server time
                            // model taken at from when that shift happened.
                            buildTrackPlayerParameters(localUnit, localServerTimeModel, localFrom, localTo)
                        }
                    }
                )
            }
        }
    }

    /**
     * Loads the unit model and tracks info at the same time and waits for both; if either comes
     * back null the result is BuildError and the state is left unchanged.
     */
    private fun buildTrackPlayerParameters(unit: TrackUnit, serverTime: ServerTime, from: Long, to: Long) {
        // Runs under buildTrackJob, so cancelling a build also stops this step.
        viewModelScope.launch(buildTrackJob) {
            val unitDeferred = async { loadUnit(unit.id) }
            val trackInfoDeferred = async { loadTrackInfo(unit.id, from, to) }
            val unitModel = unitDeferred.await()
            val tracksInfo = trackInfoDeferred.await()
            if (unitModel != null && tracksInfo != null) {
                val parameters = TrackPlayerParameters(
                    unit.id,
                    unitModel,
                    tracksInfo,
                    mapSensors(unit.sensors) ?: emptyList(),
                    serverTime,
                    from,
                    to,
                    _uiState.value.selectedTrackEventMarkers.toList()
                )
                val configuration = sessionRepository.getTrackCardConfig()
                // The state gets the parameters before the effect goes out, so a collector that
                // reacts to BuildSuccess can already read them from uiState.
                _uiState.update {
                    it.copy(
                        trackPlayerParameters = parameters,
                        trackCardConfiguration = configuration
                    )
                }
                _effect.trySend(TrackSetupEffect.BuildSuccess(parameters, configuration))
            } else {
                _effect.trySend(TrackSetupEffect.BuildError)
            }
        }
    }

    /**
     * Drops the picker properties that setFromTimeToCurrentTrip or setToTimeToCurrentTrip stored.
     */
    private fun hideIntervalSelection() {
        val atomic = _uiState
        while (true) {
            val old = atomic.value
            if (atomic.compareAndSet(old, old.copy(intervalSelectionProperties = null))) {
                break
            }
        }
    }

    /**
     * Resets the flag and the built parameters but keeps trackCardConfiguration.
     */
    private fun clearTrackBuilding() {
        val atomicReference = _uiState
        while (true) {
            val old = atomicReference.value

            if (atomicReference.compareAndSet(
                    old,
                    old.copy(trackBuilding = false, trackPlayerParameters = null)
                )
            ) {
                break
            }
        }
    }

    /**
     * getBuildTrackJob may swap in a fresh job before the cancel, and the next build also gets a
     * fresh one through getBuildTrackJob.
     */
    private fun cancelTrackBuilding() {
        getBuildTrackJob().cancel()
        val atomicReference = _uiState
        while (true) {
            val old = atomicReference.value
            if (atomicReference.compareAndSet(old, old.copy(trackBuilding = false))) {
                break
            }
        }
    }

    /**
     * Loads the unit list, decides which unit to show, writes the resolved selection back, then
     * fetches the server time and sets the interval.
     */
    private fun initUiState() {
        viewModelScope.launch {
            _uiState.update { it.copy(loading = true) }

            val units = async { loadUnitList() }.await()

            val savedSetup = loadSavedSetup()
            val savedUnit = savedSetup.unit
            // The explicit unit wins; otherwise the saved unit is dropped when the list loaded and
            // has no entry with the same id and name. Example: saved id 5 "Truck" against a list
            // holding id 5 "Van" gives null. A failed list load (null) keeps the saved unit.
            val unit = selectedUnit
                ?: if (units != null &&
                    (savedUnit == null || units.none { it.id == savedUnit.id && it.name == savedUnit.name })
                ) {
                    null
                } else {
                    savedUnit
                }

            // The stored selection is rewritten with the resolved unit, so a dropped saved unit is
            // also cleared from storage.
            val setup = SelectedUnit(unit, savedSetup.from, savedSetup.to, savedSetup.eventTypes)
            val json = gson.toJson(setup)
            sessionRepository.setSelection(json)
            // The explicit unit applies to a single ScreenOpened only.
            selectedUnit = null

            val from = setup.from
            val to = setup.to

            _uiState.update {
                it.copy(
                    unit = setup.unit,
                    allowEvents = !isLocalVersionLowerThan2204.isEnabled(),
                    areAllTrackEventMarkersSelected = computeAllEventsFlag(setup.eventTypes),
                    selectedTrackEventMarkers = setup.eventTypes
                )
            }

            // On failure only loading is cleared; serverTime stays null, and so every later
            // interval setter does nothing.
            getServerTime.execute { result ->
                result.fold(
                    {
                        _uiState.update { it.copy(loading = false) }
                    },
                    { serverTime ->
                        _uiState.update { it.copy(serverTime = serverTime) }
                        // Saved bounds are restored with their exact times; with no saved bounds
                        // the interval becomes today, 00:00:00.000 to 23:59:59.999 in the server
                        // zone.
                        if (from != null && to != null) {
                            setFromTimeAndClampTo(from)
                            setToTime(to)
                        } else {
                            setFromTime(serverTime.timeInMs, keepTime = false)
                            setToTimeValue(serverTime.timeInMs, keepTime = false)
                        }
                        _uiState.update { it.copy(loading = false) }
                        serverTime
                    }
                )
            }
        }
    }

    /**
     * With no stored selection, a default one (no unit, no bounds, default markers) is stored as
     * well as returned, so the next call parses it.
     */
    private fun loadSavedSetup(): SelectedUnit {
        val token = sessionRepository.getLastSelection()
        return if (token != null) gson.fromJson(
            token,
            SelectedUnit::class.java
        ) else {
            val selectedUnit = SelectedUnit(
                null,
                null,
                null,
                defaultEventTypes()
            )
            val json = gson.toJson(selectedUnit)
            sessionRepository.setSelection(json)
            selectedUnit
        }
    }

    /**
     * Every marker type except IMAGES and VIDEO; CHARGES only when the feature flag allows it.
     */
    private fun defaultEventTypes(): Set<TrackEventType> {
        val events: MutableSet<TrackEventType> = HashSet()
        events.add(TrackEventType.FUEL_DRAINS)
        events.add(TrackEventType.FUEL_FILLING)
        events.add(TrackEventType.REGISTERED_EVENTS)
        events.add(TrackEventType.SPEEDING)
        events.add(TrackEventType.PARKING)
        if (FeatureFlags.isChargesAvailable()) {
            events.add(TrackEventType.CHARGES)
        }
        return events
    }


    /**
     * Turns the callback API into a suspend call: a failure resumes with null and a success with
     * the mapped first element of the pair. The inner launch runs in viewModelScope and not under
     * buildTrackJob, and the callback must resume only once, since suspendCoroutine throws
     * IllegalStateException on a second resume.
     */
    private suspend fun loadUnit(id: Long): UnitModel? = suspendCoroutine { supervision ->
        viewModelScope.launch {
            getUnitModel.setUnitId(id).execute { mapperResult ->
                mapperResult.fold(
                    {
                        supervision.resume(null)
                    },
                    { unit ->
                        supervision.resume(toUnitModel(unit.first))
                    }
                )
            }
        }
    }

    /**
     * Bounds are sent in seconds; the first emission resumes the caller, and any further emission
     * would try a second resume.
     */
    private suspend fun loadTrackInfo(
        id: Long,
        from: Long,
        to: Long
    ): TracksInfo? = suspendCoroutine { supervision ->
        viewModelScope.launch {
            getTracksInfo.execute(
                id,
                from / 1000,
                to / 1000
            )
                .collectLatest { mapperResult ->
                    mapperResult.fold(
                        {
                            supervision.resume(null)
                        },
                        {
                            supervision.resume(it)
                        }
                    )
                }
        }
    }

    /**
     * Calls execute straight from the suspending block with no inner launch; a failure gives null,
     * which initUiState reads as "list unknown".
     */
    private suspend fun loadUnitList(): List<AppUnit>? = suspendCoroutine { supervision ->
        loadUnits.withAccessMask().execute { resource ->
            resource.fold(
                {
                    supervision.resume(null)
                },
                {
                    supervision.resume(it)
                }
            )
        }
    }

    /**
     * The result is always an empty set, and the all-selected flag becomes false.
     */
    private fun clearEventTypes() {
        val filteredEventTypes: MutableSet<TrackEventType> =
            _uiState.value.selectedTrackEventMarkers.toMutableSet()
        filteredEventTypes.clear()
        _uiState.value =
            _uiState.value.copy(
                areAllTrackEventMarkersSelected = false,
                selectedTrackEventMarkers = filteredEventTypes
            )
    }

    /**
     * Adding a type that is already there leaves the set as it was; the tri-state flag is
     * recomputed from the new set.
     */
    private fun addEventType(eventType: TrackEventType) {
        val filteredEventTypes: MutableSet<TrackEventType> =
            _uiState.value.selectedTrackEventMarkers.toMutableSet()
        filteredEventTypes.add(eventType)
        _uiState.value =
            _uiState.value.copy(
                areAllTrackEventMarkersSelected = computeAllEventsFlag(filteredEventTypes),
                selectedTrackEventMarkers = filteredEventTypes
            )
    }

    /**
     * Removing a type that is absent changes nothing but still recomputes the flag.
     */
    private fun removeEventType(eventType: TrackEventType) {
        val filteredEventTypes: MutableSet<TrackEventType> =
            _uiState.value.selectedTrackEventMarkers.toMutableSet()
        filteredEventTypes.remove(eventType)
        _uiState.value =
            _uiState.value.copy(
                areAllTrackEventMarkersSelected = computeAllEventsFlag(filteredEventTypes),
                selectedTrackEventMarkers = filteredEventTypes
            )
    }

    /**
     * Does nothing without a server time; all presets work on the server clock and zone, with from
     * at day start and to at day end.
     */
    private fun setInterval(range: DatePreset) {
        val serverTimeModel = _uiState.value.serverTime
        if (serverTimeModel == null) {
            return
        } else {
            when (range) {
                DatePreset.TODAY -> run {
                    val currentTimeInMillis: Long = serverTimeModel.timeInMs
                    setFromTime(currentTimeInMillis, keepTime = false)
                    setToTimeValue(currentTimeInMillis, keepTime = false)
                }
                DatePreset.YESTERDAY -> run {
                    // Yesterday is now minus 24 hours, so the day is whichever date that instant
                    // falls on in the server zone.
                    val yesterdayTimeInMillis =
                        serverTimeModel.timeInMs - DateUtils.DAY_IN_MILLIS
                    setFromTime(yesterdayTimeInMillis, false)
                    setToTimeValue(yesterdayTimeInMillis, keepTime = false)
                }
                // Moves to Monday of the calendar's current week, whose first day depends on the
                // default locale, then back one day to Sunday for the end, then six more days back
                // for the start. Example with Monday-first weeks on Wednesday the 10th: to is
                // Sunday the 7th at 23:59:59.999 and from is Monday the 1st at 00:00.
                DatePreset.WEEK -> {
                    val calendar: Calendar = getInstance()
                    calendar.timeZone = serverTimeModel.timeZone
                    calendar.timeInMillis = serverTimeModel.timeInMs
                    calendar[DAY_OF_WEEK] = MONDAY
                    calendar.add(DAY_OF_WEEK, -1)
                    setToTimeValue(calendar.timeInMillis, keepTime = false)
                    calendar.add(DAY_OF_WEEK, -6)
                    setFromTime(calendar.timeInMillis, keepTime = false)
                }
                // Goes back one month, then takes its first and last day. Example on March 31: add
                // clamps to February 28, day 1 gives from on February 1, and getActualMaximum
                // gives to on February 28, or the 29th in a leap year.
                DatePreset.MONTH -> {
                    val calendar: Calendar = getInstance()
                    calendar.timeZone = serverTimeModel.timeZone
                    calendar.timeInMillis = serverTimeModel.timeInMs
                    calendar.add(MONTH, -1)
                    calendar[DAY_OF_MONTH] = 1
                    setFromTime(calendar.timeInMillis, keepTime = false)
                    calendar[DAY_OF_MONTH] =
                        calendar.getActualMaximum(DAY_OF_MONTH)
                    setToTimeValue(calendar.timeInMillis, keepTime = false)
                }
            }
        }


    }

    /**
     * Only stores the unit; it takes effect on the next ScreenOpened.
     */
    private fun setSelectedUnit(unit: TrackUnit?) {
        selectedUnit = unit
    }


    /**
     * Keeps the exact time; when to is earlier than the new from, to is moved up to from. Example:
     * from 14:00 and to 12:00 gives to 14:00.
     */
    private fun setFromTimeAndClampTo(time: Long) {
        setFromTime(time, keepTime = true)
        val toTime = _uiState.value.toInMs
        if (toTime != null && toTime < time) {
            setToTimeValue(time, keepTime = true)
        }
    }

    /**
     * Sets to with its exact time and does not clamp from.
     */
    private fun setToTime(time: Long) {
        setToTimeValue(time, keepTime = true)
    }

    /**
     * Replaces the whole state, serverTime included; the build job and the stored selection are
     * not touched.
     */
    private fun resetState() {
        _uiState.value = TrackSetupUiState()
    }

    /**
     * Builds picker properties for the start date: a calendar at from in the server zone, and an
     * upper bound only when to is set.
     */
    private fun setFromTimeToCurrentTrip() {
        val localServerTimeModel = _uiState.value.serverTime ?: return
        val localFrom = _uiState.value.fromInMs ?: return
        val calendar: Calendar = getInstance()
        calendar.timeZone = localServerTimeModel.timeZone
        calendar.timeInMillis = localFrom
        // Device zone raw offset minus server raw offset. Example: device +2h and server +3h give
        // -3600000, so the bound becomes server now plus one hour.
        val delta = Calendar.getInstance().timeZone.rawOffset -
                localServerTimeModel.timeZone.rawOffset
        var toTime: Long? = null
        if (_uiState.value.toInMs != null) {
            toTime = localServerTimeModel.timeInMs - delta
        }
        val atomic = _uiState
        while (true) {
            val old = atomic.value
            if (atomic.compareAndSet(
                    old,
                    old.copy(
                        intervalSelectionProperties = SelectionProperties(
                            isFrom = true,
                            timeModel = calendar,
                            from = null,
                            to = toTime
                        )
                    )
                )
            ) {
                break
            }
        }
    }

    /**
     * Same as the start-date picker, but from (when present) and server now are both moved by the
     * negative of the zone delta.
     */
    private fun setToTimeToCurrentTrip() {
        val localServerTimeModel = _uiState.value.serverTime ?: return
        val localTo = _uiState.value.toInMs ?: return
        val calendar: Calendar = getInstance()
        calendar.timeZone = localServerTimeModel.timeZone
        calendar.timeInMillis = localTo
        val delta = Calendar.getInstance().timeZone.rawOffset -
                localServerTimeModel.timeZone.rawOffset
        var fromTime: Long? = null
        val localFrom = _uiState.value.fromInMs
        if (localFrom != null) {
            fromTime = localFrom - delta
        }
        val toTime = localServerTimeModel.timeInMs - delta
        val atomic = _uiState
        while (true) {
            val old = atomic.value
            if (atomic.compareAndSet(
                    old,
                    old.copy(
                        intervalSelectionProperties = SelectionProperties(
                            isFrom = false,
                            timeModel = calendar,
                            from = fromTime,
                            to = toTime
                        )
                    )
                )
            ) {
                break
            }
        }
    }

    /**
     * Saves the unit, bounds and markers from the current state, which initUiState reads back
     * through loadSavedSetup.
     */
    private fun updateSelection() {
        val selectedUnit =
            SelectedUnit(
                _uiState.value.unit,
                _uiState.value.fromInMs,
                _uiState.value.toInMs,
                _uiState.value.selectedTrackEventMarkers
            )
        val json = gson.toJson(selectedUnit)
        sessionRepository.setSelection(json)
    }

    /**
     * Adds every type from the marker list to the current set and sets the flag to true without
     * recomputing it.
     */
    private fun selectAllEventMarkers() {
        val preEventTypes: MutableSet<TrackEventType> =
            _uiState.value.selectedTrackEventMarkers.toMutableSet()
        preEventTypes.addAll(
            getTrackEventMarkers(application.applicationContext)
                .map { it.type })
        _uiState.value =
            _uiState.value.copy(
                areAllTrackEventMarkersSelected = true,
                selectedTrackEventMarkers = preEventTypes
            )
    }

    /**
     * Does nothing without a server time; with keepTime false it cuts the time back to day start
     * in the server zone, so 14:35:10.250 becomes 00:00:00.000 of that date.
     */
    private fun setFromTime(time: Long, keepTime: Boolean) {
        val serverTimeModel = _uiState.value.serverTime
            ?: return
        val calendar = getInstance(serverTimeModel.timeZone)
        calendar.timeInMillis = time
        if (!keepTime) {
            calendar[HOUR_OF_DAY] = 0
            calendar[MINUTE] = 0
            calendar[SECOND] = 0
            calendar[MILLISECOND] = 0
        }
        val atomic = _uiState
        while (true) {
            val old = atomic.value
            if (atomic.compareAndSet(old, old.copy(fromInMs = calendar.timeInMillis))) {
                break
            }
        }
    }

    /**
     * With keepTime false it moves to the last millisecond of that day in the server zone,
     * 23:59:59.999.
     */
    private fun setToTimeValue(time: Long, keepTime: Boolean) {
        val serverTimeModel = _uiState.value.serverTime
            ?: return
        val calendar = getInstance(serverTimeModel.timeZone)
        calendar.timeInMillis = time
        if (!keepTime) {
            calendar[HOUR_OF_DAY] = 23
            calendar[MINUTE] = 59
            calendar[SECOND] = 59
            calendar[MILLISECOND] = 999
        }
        val atomic = _uiState
        while (true) {
            val old = atomic.value
            if (atomic.compareAndSet(old, old.copy(toInMs = calendar.timeInMillis))) {
                break
            }
        }
    }

    private fun sendAnalytics(event: String, parameter: String?, value: String?) {
        postAnalytics.postEvent(AnalyticsEvent(event, parameter, value))
    }

    /**
     * Tri-state: false when empty, true when the count equals the marker list size, and null for a
     * partial selection. Example: with 6 markers, 3 selected give null. Only sizes are compared.
     */
    private fun computeAllEventsFlag(events: Set<TrackEventType>): Boolean? {
        return if (events.isEmpty()) {
            false
        } else if (events.size == getTrackEventMarkers(application.applicationContext).size) {
            true
        } else {
            null
        }
    }

}
