/*
 * Declares view callbacks for binding a unit and for showing empty or loading states.
 */
package app.video.timeline

import app.model.PlaybackUnit
import app.ui.ViewCallbacks

interface VideoTimelineView : ViewCallbacks {
    fun bindUnit(unit: PlaybackUnit)
    fun showEmptyState()
    fun showLoadingState()
}
