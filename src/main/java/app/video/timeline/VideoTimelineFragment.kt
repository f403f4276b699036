/*
 * Lets the user pick a camera and a day or time range, then asks the presenter to load that video
 * timeline and open it. All times are epoch milliseconds read in the server's time zone. Server
 * time arrives through onServerTimeChanged, which fills a default whole-day range. The pickers,
 * shown through the presenter, report back through onTimeSelected and onTimeChanged. Apply caps
 * the end at server now, loads the range and reports an offset and a duration; onTimelineLoaded or
 * onLoadError then re-enables the controls. Most helpers read serverTime with !!, so they must run
 * only after the first server time has arrived.
 */
package app.video.timeline

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.binding.TrackSetupUiState
import app.model.PlaybackUnit
import app.ui.BaseViewStateScreen
import app.util.DateTimeFormatter
import util.hide
import util.show
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import com.poweriotsolutions.powernav.R
import java.util.Calendar
import java.util.concurrent.TimeUnit

class VideoTimelineFragment(
    private var unit: PlaybackUnit?,
) : BaseViewStateScreen<PlaybackView, PlaybackActions, PlaybackState>(), PlaybackView,
    PlaybackController {
    companion object {}

    init {
        // Stores unit under the "unit" key that the Bundle constructor reads back, so a screen
        // rebuilt from its arguments gets the same unit.
        args.putParcelable("unit", unit)
    }

    /**
     * A missing entry, or a Parcelable of another type, gives a null unit.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? PlaybackUnit)

    override fun createPresenter(): PlaybackActions = component.getPlaybackTimelinePresenter()

    override fun createViewState(): PlaybackState = PlaybackState()

    private var ready: Boolean = true

    /**
     * Handed to the pickers as their starting value; its zone is switched to the server's zone
     * when server time arrives.
     */
    private var dateAndTime: Calendar = Calendar.getInstance()

    /**
     * Set once the user picks a time; while false, apply reports a duration of 0.
     */
    private var isTimeSelected = false

    /**
     * Range bounds in epoch ms; null until server time arrives, and null again after a focus
     * change.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null

    private var serverTime: ServerTime? = null

    private var cameraId: Int? = null

    /**
     * Holds either the name given by setCamera or the formatted subtitle written by
     * updateSubtitle.
     */
    private var cameraName: String? = null

    /**
     * Day text built in setSelectedDay and used in the full-screen title.
     */
    private var intervalText: String = ""

    private lateinit var binding: TrackSetupUiState

    /**
     * Both instants are cut back to midnight in the server's zone before subtracting, and the
     * quotient is rounded, so days of 23 or 25 hours still count as one. Example: server now on
     * the 10th at 15:00 and a start on the 8th at 09:00 give midnights two days apart, so diff is
     * -2 × 86,400,000 ms and the result is -2. A start earlier than the server's today gives a
     * negative result.
     */
    private fun daysBetween(serverTime: ServerTime, secondDate: Long): Int {
        val firstDate = serverTime.timeInMs
        val firstCalendar = Calendar.getInstance(serverTime.timeZone).apply {
            timeInMillis = firstDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val secondCalendar = Calendar.getInstance(serverTime.timeZone).apply {
            timeInMillis = secondDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val diff = secondCalendar.timeInMillis - firstCalendar.timeInMillis
        return Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
    }

    private fun onApplyClick() {
        if (startTime == null || endTime == null || serverTime == null || cameraId == null) return
        setControlsEnabled(false)
        showProgress(true)
        // The end is capped at the server's current time, so an end of 23:59:59.999 today becomes
        // the server's now. Without startTime, endTime, serverTime or cameraId this does nothing;
        // unit must be set, or this throws.
        val finalEndTime =
            if (endTime!! <= serverTime!!.timeInMs) endTime!! else serverTime!!.timeInMs
        presenter.loadVideoTimeline(unit!!, startTime!!, finalEndTime, cameraId!!)

        // Day offset of the start from the server's today; 0 means today.
        val interval = daysBetween(serverTime!!, startTime!!)

        presenter.trackPlaybackOffset(interval)
        // Whole minutes, e.g. a start of 10:00 and a capped end of 10:45 give 2,700,000 ms / 60 /
        // 1000 = 45.
        presenter.trackPlaybackDuration(if (isTimeSelected) ((finalEndTime - startTime!!) / 60 / 1000).toInt() else 0)
    }

    private fun onChooseCameraClick() {
        // The elvis return skips the call when no camera is selected; unit and its video must be
        // non-null.
        presenter.applyVideoSettings(unit!!.video!!, cameraId ?: return, this)
    }

    /**
     * Turns the system bar insets into top and bottom margins of the view, then consumes them so
     * they are not applied again further down.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        (v.layoutParams as ViewGroup.MarginLayoutParams).apply {
            bottomMargin = insets.systemWindowInsetBottom
            topMargin = insets.systemWindowInsetTop
        }
        return insets.consumeSystemWindowInsets()
    }

    /**
     * Each of these apply helpers first loads the current bound into dateAndTime, and does nothing
     * while that bound is null.
     */
    private fun applyStartTime() {
        if (startTime != null) {
            dateAndTime.timeInMillis = startTime!!
            openTimePicker()
        }
    }

    private fun applyStartDay() {
        if (startTime != null) {
            dateAndTime.timeInMillis = startTime!!
            openDatePicker(true)
        }
    }

    private fun applyEndDay() {
        if (endTime != null) {
            dateAndTime.timeInMillis = endTime!!
            openDatePicker(false)
        }
    }

    private fun openTimePicker() {
        // The picker works in the device time zone, so server times are shifted by the offset difference
        val localTimeZoneOffset = Calendar.getInstance().timeZone.rawOffset
        // Example: a device at UTC+2 and a server at UTC+0 give 7,200,000, so the picker's limit
        // is server now minus two hours. rawOffset is the zone's standard offset, without daylight
        // saving.
        val serverTimeZoneOffset = localTimeZoneOffset - serverTime!!.timeZone.rawOffset
        presenter.playFrom(dateAndTime, serverTime!!.timeInMs - serverTimeZoneOffset, this)
    }

    private fun openDatePicker(isStart: Boolean) {
        // The picker works in the device time zone, so server times are shifted by the offset difference
        val localTimeZoneOffset = Calendar.getInstance().timeZone.rawOffset
        val serverTimeZoneOffset = localTimeZoneOffset - serverTime!!.timeZone.rawOffset
        // Only the end picker gets a lower bound, which is the start shifted into the device zone.
        val minDate =
            if (isStart) null else startTime?.minus(serverTimeZoneOffset)
        val limit = if (isStart) endTime else startTime
        // The upper bound is the shifted server now whenever the other bound is set: the end for
        // the start picker, the start for the end picker.
        val maxDate =
            if (limit != null) serverTime!!.timeInMs - serverTimeZoneOffset else null
        presenter.playFromDate(dateAndTime, isStart, minDate, maxDate, this)
    }

    private fun formatSubtitle(cameraName: String?): String {
        // A null or blank name falls back to the R.string.cam text, a space and the id, e.g. that
        // text followed by " 3" for camera 3.
        return cameraName.takeIf { !it.isNullOrBlank() }
            ?: "${activity?.getString(R.string.cam)} $cameraId"
    }

    /**
     * With updateCamera true, only the subtitle is rewritten from cameraName; otherwise the
     * selection is checked against the unit's enabled cameras.
     */
    private fun updateSubtitle(updateCamera: Boolean, view: View) {
        if (updateCamera) {
            binding.toolbar.setSubtitle(formatSubtitle(cameraName))
            return
        }
        val cameras =
            unit?.video?.cameras?.filter { it.isEnabled == true }
        // Only a present but empty list clears the selection this way; a null list falls through,
        // and the fallback below then sets cameraId to null.
        if (cameras != null && cameras.isEmpty()) {
            cameraId = null
            cameraName = null
            binding.toolbar.setSubtitle("")
            return
        }
        val currentCam = cameras?.find { it.id == cameraId }
        if (currentCam == null) {
            // Selected camera is gone, fall back to the first enabled one
            cameraId = cameras?.firstOrNull()?.id
            cameraName = cameras?.firstOrNull()?.name
            binding.toolbar.setSubtitle(formatSubtitle(cameraName))
            return
        }
        val currentCamName = currentCam.name
        val formatted = formatSubtitle(currentCamName)
        // cameraName holds the formatted subtitle. The toolbar is set each time, since a view built
        // anew (after Back from the full screen) starts without it.
        cameraName = formatted
        binding.toolbar.setSubtitle(formatted)
    }

    override fun setBusy(isBusy: Boolean) {
        // Does nothing when detached or when isBusy is false.
        if (activity == null || !isBusy) return
        val cameras = unit?.video?.cameras?.filter { it.isEnabled == true }
        val isEmptyList = cameras.isNullOrEmpty()
        // With no enabled cameras, apply is disabled, progressFrame stays visible and the spinner
        // is hidden; otherwise the spinner shows.
        setControlsEnabled(!isEmptyList)
        view ?: return

        binding.progressFrame.visibility = if (isEmptyList) View.VISIBLE else View.GONE
        binding.progress.visibility = if (isEmptyList) View.GONE else View.VISIBLE
        // Also re-checks the selected camera against the enabled list.
        updateSubtitle(false, binding.root)
    }

    override fun showProgress(show: Boolean) {
        view ?: return
        if (show)
            binding.progressFrame.show()
        else
            binding.progressFrame.hide()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Picked times are kept exact, because isTimeSelected is passed as true, and are not snapped
     * to day bounds.
     */
    override fun onTimeSelected(isStart: Boolean, dateInMs: Long) {
        if (isStart) {
            setStartTime(dateInMs, true)
            // A start later than the current end pushes the end to the same instant, so the start
            // never exceeds the end here.
            if (endTime != null && endTime!! < dateInMs) setEndTime(dateInMs, true)
        } else {
            setEndTime(dateInMs, true)
        }
        isTimeSelected = true
    }

    /**
     * Stores the picked camera, rewrites the subtitle when a view exists, then calls switchCamera
     * on the presenter.
     */
    override fun setCamera(id: Int, cameraName: String) {
        cameraId = id
        this.cameraName = cameraName
        view?.let { updateSubtitle(true, it) }
        presenter.switchCamera()
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        // Clearing both bounds makes the next onServerTimeChanged rebuild the default whole-day
        // range.
        startTime = null
        endTime = null
        presenter.requestServerTime()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = TrackSetupUiState.inflate(inflater, container, false)
        with(binding) {
            dateText.setOnClickListener { applyStartTime() }
            startTimeLabel.setOnClickListener { applyStartDay() }
            startTimeText.setOnClickListener { applyStartDay() }
            endTimeText.setOnClickListener { applyEndDay() }
            endTimeLabel.setOnClickListener { applyEndDay() }
            applyButton.setOnClickListener { onApplyClick() }
            toolbar.setOnClickListener { onChooseCameraClick() }
        }

        setControlsEnabled(true)
        // Must follow the inflate above, since updateSubtitle writes to the binding's toolbar.
        updateSubtitle(false, binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout) { v, insets ->
            applyWindowInsets(v, insets)
        }

        return binding.root
    }

    override fun onServerTimeChanged(time: ServerTime) {
        // serverTime must be stored first, because setStartTime, setEndTime and setSelectedDay all
        // read it with !!.
        this.serverTime = time
        dateAndTime.timeZone = time.timeZone
        // Example: a server now of 14:30 gives a start of 00:00 and an end of 23:59:59.999 that
        // day; apply later caps the end to 14:30. Bounds that are already set are kept.
        if (startTime == null) {
            setStartTime(serverTime!!.timeInMs, false)
            setSelectedDay(serverTime!!.timeInMs)
        }
        if (endTime == null) setEndTime(serverTime!!.timeInMs, false)
    }


    override fun onLoadError() {
        showProgress(false)
        setControlsEnabled(true)
        // Shows an empty message when resources are not available.
        showMessage(resources?.getString(R.string.error_playback_load_interval) ?: "")
    }

    override fun onUserVisibleChanged(visible: Boolean) {
        super.onUserVisibleChanged(visible)
    }


    /**
     * When disabled, apply is dimmed to half opacity; nothing happens without a view.
     */
    override fun setControlsEnabled(enable: Boolean) {
        view ?: return
        binding.applyButton.isEnabled = enable
        binding.applyButton.alpha = if (enable) 1.0f else 0.5f
    }

    override fun onTimelineLoaded(videoTimeline: VideoTimelineDomain) {
        // Ends the loading state that onApplyClick started.
        showProgress(false)
        setControlsEnabled(true)
        // The title joins the camera name and the day text from setSelectedDay, as "name, day";
        // the loaded range plays from its start.
        presenter.openFullScreen(videoTimeline, videoTimeline.startTime, 1, "$cameraName, $intervalText")
    }

    /**
     * With isTimeSelected false, the instant snaps to midnight in the server's zone. The bound is
     * stored even without a view; only the label update needs one.
     */
    fun setStartTime(dateInMs: Long, isTimeSelected: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone).apply {
            timeInMillis = dateInMs
            if (!isTimeSelected) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }
        startTime = calendar.timeInMillis

        view ?: return
        binding.startTimeText.text =
            "  |  ${DateTimeFormatter.formatTime(
                    view!!.context,
                    startTime!!,
                    serverTime!!.timeZone
                )}"
    }

    /**
     * Works like setStartTime, except that without an explicit time the end snaps to 23:59:59.999
     * of that day.
     */
    fun setEndTime(dateInMs: Long, isTimeSelected: Boolean) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone).apply {
            timeInMillis = dateInMs
            if (!isTimeSelected) {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
        }
        endTime = calendar.timeInMillis

        view ?: return
        binding.endTimeText.text =
            "  |  ${DateTimeFormatter.formatTime(
                view!!.context,
                endTime!!,
                serverTime!!.timeZone
            )}"
    }

    override fun onRetry() {
        presenter.requestServerTime()
    }

    /**
     * The picker's chosen instant becomes the selected day.
     */
    override fun onTimeChanged(selectedTime: Long) {
        setSelectedDay(selectedTime)
    }

    /**
     * Sets the day labels and moves both bounds onto that day, keeping their time of day. For
     * example, a start at 08:00 on the 3rd and a chosen 5th give 08:00 on the 5th.
     */
    fun setSelectedDay(dateInMs: Long) {
        val calendar = Calendar.getInstance(serverTime!!.timeZone)
            .apply { timeInMillis = dateInMs }

        // When detached, this returns before intervalText is set and before the bounds are moved.
        view ?: return
        intervalText = calendar.timeInMillis.run {
            DateTimeFormatter.formatDate(
                view!!.context,
                this,
                serverTime!!.timeZone,
                false
            )
        }

        view ?: return
        binding.dateText.text = DateTimeFormatter.formatDateTime(
            view!!.context,
            calendar.timeInMillis,
            serverTime!!.timeZone
        )

        // Move the selected start and end onto the chosen day, keeping their time of day
        if (startTime != null) {
            startTime = Calendar.getInstance(serverTime!!.timeZone)
                .apply {
                    timeInMillis = startTime!!
                    set(Calendar.YEAR, calendar[Calendar.YEAR])
                    set(Calendar.DAY_OF_YEAR, calendar[Calendar.DAY_OF_YEAR])
                }
                .timeInMillis
        }

        if (endTime != null) {
            endTime = Calendar.getInstance(serverTime!!.timeZone)
                .apply {
                    timeInMillis = endTime!!
                    set(Calendar.YEAR, calendar[Calendar.YEAR])
                    set(Calendar.DAY_OF_YEAR, calendar[Calendar.DAY_OF_YEAR])
                }
                .timeInMillis
        }
    }

    /**
     * Asks for server time; when it arrives, onServerTimeChanged fills any missing bounds.
     */
    fun requestTimeline() {
        presenter.requestServerTime()
    }
}
