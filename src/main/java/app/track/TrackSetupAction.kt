/*
 * Defines the actions the track setup screen sends to its handler as one sealed interface: objects
 * stand for signals that carry no data, and data classes carry the new value, such as a time, an
 * interval, a unit or a marker type.
 */
package app.track

import app.interval.DatePreset as Interval
import app.track.model.TrackEventType
import app.track.model.TrackUnit

sealed interface TrackSetupAction {
    object ClearSelection : TrackSetupAction
    data class ChangeFrom(val fromInMs: Long) : TrackSetupAction
    data class ChangeInterval(val interval: Interval) : TrackSetupAction
    data class ChangeTo(val toInMs: Long) : TrackSetupAction
    object DateTimePickerOpened : TrackSetupAction
    object TrackBuildResultHandled : TrackSetupAction
    object StopTracking : TrackSetupAction
    object CancelTrackBuilding : TrackSetupAction
    /**
     * Only event is required; parameter and value default to null, so an event can be posted by
     * its name alone.
     */
    data class PostAnalytics(
        val event: String,
        val parameter: String? = null,
        val value: String? = null
    ) : TrackSetupAction
    object ScreenOpened : TrackSetupAction
    object SelectStartDate : TrackSetupAction
    object SelectEndDate : TrackSetupAction
    data class SelectTrackEventMarker(val trackEventMarker: TrackEventType) : TrackSetupAction
    data class SetUnit(val unit: TrackUnit) : TrackSetupAction
    object ToggleAllMarkers : TrackSetupAction
    object ShowTrackBuilding : TrackSetupAction
    data class UnselectTrackEventMarker(val trackEventMarker: TrackEventType) : TrackSetupAction
}
