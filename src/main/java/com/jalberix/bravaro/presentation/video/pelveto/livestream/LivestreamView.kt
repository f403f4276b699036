/*
 * View contract for LivestreamPresenter: it shows one PlaybackUnit, which may be null, and a
 * unit's stream settings.
 */
package com.jalberix.bravaro.presentation.video.pelveto.livestream

import app.ui.ViewCallbacks
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import app.model.PlaybackUnit

interface LivestreamView: ViewCallbacks {
    fun showData(entityListItem: PlaybackUnit?)
    fun showSettings(streamsSettings: UnitStreamsSettings)
}
