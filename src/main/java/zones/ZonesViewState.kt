package zones

import android.os.Bundle
import viewstate.ViewState

class ZonesViewState : ViewState<ZonesView> {

    private var keyState = 0

    override fun restore(savedInstanceState: Bundle?): ViewState<ZonesView>? {
        // A null bundle returns null, meaning no state was restored.
        return if (savedInstanceState == null) {
            null
        } else {
            keyState = savedInstanceState.getInt(KEY, 0)
            this
        }
    }

    override fun save(outState: Bundle) {
        outState.putInt(KEY, keyState)
    }

    override fun restoreView(view: ZonesView, retained: Boolean) {

    }

    companion object {
        /**
         * The class-name prefix keeps this key apart from other entries in a shared Bundle.
         */
        private val KEY = ZonesViewState::class.java.name + "KeyState"
    }
}
