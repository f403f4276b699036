/*
 * Presenter contract bound to LivestreamView: it loads a unit's streams by id, reacts to a chosen
 * PlaybackUnit and starts a stream.
 */
package com.jalberix.bravaro.presentation.video.pelveto.livestream

import mvp.Presenter
import app.model.PlaybackUnit

interface LivestreamPresenter: Presenter<LivestreamView> {
    fun onViewReady()
    fun loadStreams(unitId: Long)
    fun onCameraSelected(item: PlaybackUnit)
    fun startStream(calcId: String, sessionId: Long, sensorId: Int, addressHost: String, mathUtils: MathUtils)
}
