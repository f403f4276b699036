/*
 * Keeps a list of playback units, an integer state and a boolean flag across Bundle save and
 * restore. saveState writes the three values under keys that restoreState reads back.
 */
package app.video.timeline

import android.os.Bundle
import state.ViewState
import app.model.PlaybackUnit

class PlaybackState : ViewState<PlaybackView> {

    companion object {
        private val KEY_UNITS = "${PlaybackState::class.java.name}KeyUnits"
        private val KEY_STATE = "${PlaybackState::class.java.name}KeyState"
    }

    private var units = arrayListOf<PlaybackUnit>()
    private var state: Int = 0
    private var stateFlag = false

    /**
     * Returns null when there is no bundle, so the caller gets no state. A missing units list
     * falls back to an empty list, and missing numbers fall back to 0 and false.
     */
    override fun restoreState(state: Bundle?): ViewState<PlaybackView>? {
        return if (state != null) {
            units = state.getParcelableArrayList<PlaybackUnit>(KEY_UNITS) ?: ArrayList()
            this.state = state.getInt(KEY_STATE, 0)
            stateFlag = state.getBoolean("KEY_STATE_S", false)
            this
        } else {
            null
        }
    }

    override fun applyState(view: PlaybackView, restored: Boolean) {
    }

    override fun saveState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, state)
        out.putBoolean("KEY_STATE_S", stateFlag)
    }
}
