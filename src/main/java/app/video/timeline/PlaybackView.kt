package app.video.timeline

import app.ui.BaseMvpView
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.VideoTimelineDomain

/**
 * The playback tab: a day, a time range and a camera are chosen, then the timeline is loaded. As
 * a page of the unit video screen it is activated through setBusy.
 */
interface PlaybackView : BaseMvpView {
    fun onServerTimeChanged(time: ServerTime)

    fun onLoadError()

    fun showProgress(show: Boolean)

    fun setControlsEnabled(enable: Boolean)

    fun onTimelineLoaded(videoTimeline: VideoTimelineDomain)

    /** The shown day moved to the day of this time (ms). */
    fun onTimeChanged(selectedTime: Long)

    fun onUserVisibleChanged(visible: Boolean) {}

    fun onPause() {}
}
