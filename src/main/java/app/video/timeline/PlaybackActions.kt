/*
 * Lists the requests that the playback tab's view makes of its presenter: getting server time,
 * switching cameras, starting and stopping playback from a picked date, loading a unit's timeline
 * for one channel, opening full screen and applying video settings. Several take the
 * PlaybackController that the pickers report back to.
 */
package app.video.timeline

import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain
import mvp.Presenter
import java.util.Calendar

/**
 * The playback tab's presenter: server time, pickers, the timeline load and its analytics.
 */
interface PlaybackActions : Presenter<PlaybackView> {
    fun openFullScreen(videoTimelineDomain: VideoTimelineDomain, startTime: Long, autoPlay: Int, cameraName: String)

    fun requestServerTime()

    fun switchCamera()

    fun trackPlaybackOffset(offset: Int)

    fun stopPlayback()

    fun playFromDate(dateAndTime: Calendar, preciseTime: Boolean, fromTime: Long?, toTime: Long?, playbackController: PlaybackController)

    fun playFrom(dateAndTime: Calendar, fromTime: Long?, playbackController: PlaybackController)

    /** Times in ms. */
    fun loadVideoTimeline(unit: PlaybackUnit, startTime: Long, endTime: Long, channel: Int)

    fun trackPlaybackDuration(duration: Int)

    fun applyVideoSettings(videoSettings: PlaybackUnit.Video, currentCamera: Int, playbackController: PlaybackController)
}
