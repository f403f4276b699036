/*
 * Holds the whole state of the track setup screen as one immutable data class. Every field has a
 * default, so TrackSetupUiState() gives an empty starting state, and changes can be made with
 * copy.
 */
package app.track

import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import app.track.model.SelectionProperties as IntervalSelectionProperties
import app.track.model.TrackEventType
import app.track.model.TrackPlayerParameters
import app.track.model.TrackUnit

/**
 * The select-all flag is a nullable Boolean, so it can be true, false or null, and it starts at
 * false; the marker set starts empty.
 */
data class TrackSetupUiState(
    val loading: Boolean = false,
    val unit: TrackUnit? = null,
    val allowEvents: Boolean = true,
    val serverTime: ServerTime? = null,
    val fromInMs: Long? = null,
    val toInMs: Long? = null,
    val intervalSelectionProperties: IntervalSelectionProperties? = null,
    val areAllTrackEventMarkersSelected: Boolean? = false,
    val selectedTrackEventMarkers: Set<TrackEventType> = emptySet(),
    val trackBuilding: Boolean = false,
    val trackPlayerParameters: TrackPlayerParameters? = null,
    val trackCardConfiguration: TrackCardConfigurationDomain? = null
)
