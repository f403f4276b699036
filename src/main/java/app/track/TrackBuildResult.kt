/*
 * Outcome of building a track: player parameters plus card configuration on success, otherwise a
 * no-data or error marker.
 */
package app.track

import app.track.model.TrackPlayerParameters
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain

sealed interface TrackBuildResult {
    data class BuildSuccess(
        val trackPlayerParameters: TrackPlayerParameters,
        val trackCardConfiguration: TrackCardConfigurationDomain
    ) : TrackBuildResult
    data object NoData : TrackBuildResult
    data object BuildError : TrackBuildResult
}
