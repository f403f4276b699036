/*
 * Defines the closed set of actions for the track player, some carrying data and most as
 * singletons. Because the interface is sealed, an exhaustive when over it must cover every case
 * declared here, so adding an action means updating each such when.
 */
package app.track.player

import app.track.model.TrackPlayerParameters
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain

sealed interface TrackPlayerAction {

    /**
     * A plain object rather than a data object, so its toString is the default one; it carries no
     * data.
     */
    object NoOpAction : TrackPlayerAction

    data class Init(
        val trackPlayerParameters: TrackPlayerParameters,
        val trackCardConfiguration: TrackCardConfigurationDomain
    ): TrackPlayerAction

    data object StartTrackPlayback : TrackPlayerAction

    data object StopTrackPlayback : TrackPlayerAction

    data object ChangeParametersPanelState : TrackPlayerAction

    data object ChangeSensorsPanelState : TrackPlayerAction

    data class SaveTrackCardState(val state: TrackCardConfigurationDomain.State) : TrackPlayerAction

    data object MoveToPreviousTrackEvent : TrackPlayerAction

    data object MoveToNextTrackEvent : TrackPlayerAction

    /**
     * The target position is addressed by two indices together rather than a single flat index.
     */
    data class MoveToTrackEvent(val timelineElementIndex: Int, val trackEventElementIndex: Int) : TrackPlayerAction

    data object MoveToTrackEventOnMap : TrackPlayerAction

    data object MoveToTrackPointOnMap : TrackPlayerAction

    data object PlusZoom : TrackPlayerAction

    data object MinusZoom : TrackPlayerAction

    data object StopZooming : TrackPlayerAction

    data object IncreaseTrackPlaybackSpeed : TrackPlayerAction

    data object DecreaseTrackPlaybackSpeed : TrackPlayerAction

    data class ChangeTrackPlaybackSpeed(val trackPlaybackSpeed: PlaybackSpeed) : TrackPlayerAction

    /**
     * The offset is an Int measured in dp, not pixels.
     */
    data class CalculateTrackPlaybackTime(val timelineElementIndex: Int, val timeOffsetInDp: Int) : TrackPlayerAction

    data class ShowTimelineScrollIndicator(val scrollInProgress: Boolean, val itemIndex: Int, val scrollOffset: Int) : TrackPlayerAction

    data object Clear : TrackPlayerAction

    /**
     * Parameter and value default to null, so an event can be posted by name alone.
     */
    data class PostAnalytics(val event: String, val parameter: String? = null, val value: String? = null) : TrackPlayerAction
}
