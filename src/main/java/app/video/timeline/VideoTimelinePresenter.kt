/*
 * Declares the presenter contract bound to VideoTimelineView: it shows a camera's video range,
 * follows seeks, playback and load start, and takes times chosen in the view.
 */
package app.video.timeline

import mvp.Presenter

interface VideoTimelinePresenter : Presenter<VideoTimelineView> {
    fun showVideoRange(
        deviceId: Long,
        cameraId: Int,
        cameraName: String?,
        fromMinutes: Long?,
        toMinutes: Long?,
        entryChunksMax: Int?,
    )

    fun onSeek(milliseconds: Long)

    fun notifyPlayback(isActive: Boolean, resourceId: Long, cameraId: Int)

    fun onLoadStarted()

    fun onTimeSelectedInView(selectedTime: Long)
}
