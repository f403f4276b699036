/*
 * Saves and restores one integer under a key named after the class. `restoreState` returns null
 * when there is no Bundle and itself otherwise. `applyState` leaves the view unchanged.
 */
package zones

import android.os.Bundle
import state.ViewState

class ZonesViewState : ViewState<ZonesView> {

    private var keyState = 0

    override fun restoreState(savedInstanceState: Bundle?): ViewState<ZonesView>? {
        return if (savedInstanceState == null) {
            null
        } else {
            // A missing key reads back as 0, the field's starting value.
            keyState = savedInstanceState.getInt(KEY, 0)
            this
        }
    }

    override fun saveState(outState: Bundle) {
        outState.putInt(KEY, keyState)
    }

    override fun applyState(view: ZonesView, retained: Boolean) {

    }

    companion object {
        private val KEY = ZonesViewState::class.java.name + "KeyState"
    }
}
