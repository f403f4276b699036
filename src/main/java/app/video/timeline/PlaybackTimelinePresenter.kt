/*
 * Handles playback-screen actions by passing navigation calls to the navigator, posting analytics
 * events and loading video timelines. Loading runs in two stages. First, loadVideoTimeline asks
 * loadPlayback to load the range in seconds. On success, onPlaybackResult starts a one-minute
 * timer and subscribes to VIDEO_TIMELINE_UPDATED. When that event arrives, the timer is cancelled
 * and the stored timeline for the current unit is checked against the requested range and clipped;
 * the view then gets either the clipped timeline or a load error. If the minute ends first, the
 * timer reports an error and drops the subscription, and stopPlayback cancels both.
 */
package app.video.timeline

import android.os.CountDownTimer
import app.interactor.CurrentUnitProvider
import app.interactor.GetSession
import app.interactor.PostAnalyticsEventInteractor
import app.repository.SessionRepository
import app.ui.AppNavigator
import app.ui.EventBinder
import core.Resource2
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TimelineSegmentDomain
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import events.AccountBadgeEvent.VIDEO_TIMELINE_UPDATED
import events.ViewSubscriber
import usecases.LoadPlayback
import result.AssignmentResult
import app.model.PlaybackUnit
import app.model.PlaybackUnit.Video as VideoSettings
import java.util.Calendar

class PlaybackTimelinePresenter(
    subscriber: ViewSubscriber,
    private val navigator: app.ui.AppNavigator,
    private val serverTime: GetSession,
    private val loadPlayback: LoadPlayback,
    private val getUnitWithState: CurrentUnitProvider,
    private val sessionRepository: SessionRepository,
    private val analyticsPostEvent: PostAnalyticsEventInteractor
) : app.ui.EventBinder<PlaybackView>(subscriber), PlaybackActions {

    companion object {
        /**
         * The timer's total and its 1000 ms tick interval are both in milliseconds. Ticks are
         * ignored, so only onFinish has an effect.
         */
        private const val ONE_MINUTE = 60 * 1000L
    }

    // Gives up waiting for the timeline update once the minute has passed
    private val updateTimer: CountDownTimer =
        object : CountDownTimer(ONE_MINUTE, 1000L) {

            // Runs only if neither the timeline update nor stopPlayback cancelled the timer first.
            // The view gets a load error and the update listener is removed, so a later event is
            // not handled.
            override fun onFinish() {
                withView { view ->
                    view.onLoadError()
                    unsubscribe(VIDEO_TIMELINE_UPDATED)
                }
            }

            override fun onTick(p0: Long) = Unit
        }

    override fun openFullScreen(videoTimelineDomain: VideoTimelineDomain, startTime: Long, autoPlay: Int, cameraName: String) {
        navigator.openFullScreen(videoTimelineDomain, startTime, autoPlay, cameraName)
        analyticsPostEvent(
            AnalyticsEvent(
                "full_screen_video",
                "full_screen_tab",
                "playback"
            )
        )
    }

    /**
     * Server time failures are dropped, so only a successful result reaches the view.
     */
    override fun requestServerTime() {
        serverTime.subscribe { result ->
            result.handle(::ignoreError, ::showServerTime)
        }
    }

    /**
     * Builds the request with withEvent and subscribes with an empty handler, so the outcome of
     * posting is ignored.
     */
    override fun switchCamera() {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "camera_switch"
            )
        ).subscribe { }
    }

    override fun trackPlaybackOffset(offset: Int) {
        analyticsPostEvent(
            AnalyticsEvent(
                "playback_interval",
                "playback_offset",
                offset.toString()
            )
        )
    }

    private fun ignoreError(error: AssignmentResult) = Unit

    private fun showServerTime(timeZone: ServerTime) = withView { view -> updateViewTime(timeZone, view) }
    private fun updateViewTime(it: ServerTime, view: PlaybackView) {
        view.onServerTimeChanged(it)
    }

    /**
     * Cancels the pending timeout and the update listener before resetting the view, so neither
     * can later push an error onto the reset screen.
     */
    override fun stopPlayback() {
        updateTimer.cancel()
        unsubscribe(VIDEO_TIMELINE_UPDATED)
        withView { resetView(it) }
    }


    private fun resetView(view: PlaybackView) {
        view.showProgress(false)
        view.setControlsEnabled(true)
    }

    override fun playFromDate(
        dateAndTime: Calendar,
        preciseTime: Boolean,
        fromTime: Long?,
        toTime: Long?,
        playbackController: PlaybackController
    ) {
        navigator.showPlayFromDate(dateAndTime, preciseTime, fromTime, toTime, playbackController)
    }

    override fun playFrom(dateAndTime: Calendar, fromTime: Long?, playbackController: PlaybackController) {
        navigator.showPlayFrom(dateAndTime, fromTime, playbackController)
    }

    override fun loadVideoTimeline(unit: PlaybackUnit, startTime: Long, endTime: Long, channel: Int) {
        // Converts milliseconds to whole seconds by truncating division, e.g. 1,700,000,123,456 ms
        // becomes 1,700,000,123 s. These same second values are later compared with the stored
        // timeline's bounds and used for clipping.
        val secondStartTime = startTime / 1000
        val secondEndTime = endTime / 1000
        loadPlayback.load(unit.id, secondStartTime, secondEndTime, channel)
            .subscribe { result ->
                onPlaybackRequested(secondStartTime, secondEndTime, result)
            }
    }

    private fun onPlaybackRequested(startTime: Long, endTime: Long, result: Resource2<AssignmentResult, Unit>) {
        // A failed load ends right away with an error. A successful result carries no data, and
        // the timeline is read from loadPlayback only once the update event arrives.
        result.handle(handleError = ::onPlaybackError, handleResult = { onPlaybackResult(startTime, endTime) })
    }

    private fun onPlaybackResult(startTime: Long, endTime: Long) {
        withView { view ->
            updateTimer.start()
            subscribe(VIDEO_TIMELINE_UPDATED) {
                updateTimer.cancel()
                val unit = getUnitWithState.currentUnit()
                val videoTimelineDomain = loadPlayback.getTimeline(unit)
                // The requested range must lie inside the stored timeline, with start not before
                // its start and end not after its end, and clipping must leave at least one
                // segment. Every other case reports a load error and a false resolution.
                if (videoTimelineDomain != null && !videoTimelineDomain.timelineSegments.isNullOrEmpty()) {
                    if (startTime >= videoTimelineDomain.startTime) {
                        if (endTime > videoTimelineDomain.endTime) {
                            view.onLoadError()
                            trackResolution(false)
                        } else {
                            val clippedTimeline = clipTimeline(videoTimelineDomain, startTime, endTime)
                            if (clippedTimeline.timelineSegments.isNullOrEmpty()) {
                                view.onLoadError()
                                trackResolution(false)
                            } else {
                                // clipTimeline builds a new object, so the server time zone is set
                                // on it here before it reaches the view.
                                clippedTimeline.timeZone = sessionRepository.getServerTimeAt().timeZone
                                view.onTimelineLoaded(clippedTimeline)
                                trackResolution(true)
                            }
                        }
                    } else {
                        view.onLoadError()
                        trackResolution(false)
                    }
                } else {
                    view.onLoadError()
                    trackResolution(false)
                }
                // Unsubscribing after handling makes each load respond to a single update event.
                unsubscribe(VIDEO_TIMELINE_UPDATED)
            }
        }
    }

    /**
     * Keeps segments that overlap the range and trims them to it. For example, range 100..200 with
     * segments 50..120, 150..180 and 200..260 gives 100..120 and 150..180. The last segment is
     * dropped because its start is not below 200.
     */
    private fun clipTimeline(originalTimeline: VideoTimelineDomain, startTime: Long, endTime: Long): VideoTimelineDomain {
        val clippedTimelineSegments = mutableListOf<TimelineSegmentDomain>()
        // The caller has already rejected null or empty segments before calling, so the non-null
        // assertion holds on this path.
        originalTimeline.timelineSegments!!
            .filter { it.endTime > startTime && it.startTime < endTime }
            .forEach {
                clippedTimelineSegments.add(
                    TimelineSegmentDomain(
                        if (it.startTime <= startTime) startTime else it.startTime,
                        if (it.endTime >= endTime) endTime else it.endTime
                    )
                )
            }
        // The result's bounds are the requested range rather than the original timeline's, and
        // updateTime is carried over.
        return VideoTimelineDomain(originalTimeline.updateTime, startTime, endTime, clippedTimelineSegments)
    }

    /**
     * Load failures never start the timer or the subscription.
     */
    private fun onPlaybackError(error: AssignmentResult) {
        withView(::clearView)
        trackResolution(false)
    }

    private fun clearView(it: PlaybackView) {
        it.onLoadError()
    }

    /**
     * Posts whether the load ended with a usable timeline. It is called for each outcome of the
     * load path, but not when the timer runs out.
     */
    private fun trackResolution(result: Boolean) {
        analyticsPostEvent
            .withEvent(
                AnalyticsEvent(
                    "video_playback",
                    "is_video_playback_resolved",
                    result.toString()
                )
            )
            .subscribe { }
    }

    /**
     * Shares the playback_interval category with trackPlaybackOffset, and the second field tells
     * the two apart.
     */
    override fun trackPlaybackDuration(duration: Int) {
        analyticsPostEvent(
            AnalyticsEvent(
                "playback_interval",
            "playback_duration",
                duration.toString()
            )
        )
    }

    override fun applyVideoSettings(videoSettings: VideoSettings, currentCamera: Int, playbackController: PlaybackController) {
        navigator.applySettings(videoSettings, currentCamera, playbackController)
    }
}
