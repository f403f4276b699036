/*
 * Adds a callback for when the playback unit changes to ViewCallbacks.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import app.ui.ViewCallbacks
import app.model.PlaybackUnit

interface UnitFilesListener : ViewCallbacks {
    fun onUnitChanged(unit: PlaybackUnit)
}
