package state

import android.os.Bundle

/**
 * What a screen keeps of its view across view re-creation: saved into and restored from the view
 * state bundle, and applied to a new view.
 */
interface ViewState<V> {
    /**
     * Returns this state filled from the bundle, or null when there is nothing to restore.
     */
    fun restoreState(state: Bundle?): ViewState<V>?

    fun saveState(out: Bundle)

    /**
     * Shows the kept state on the view; retained tells whether the state outlived the view in
     * memory (true) or came back from a bundle (false).
     */
    fun applyState(view: V, retained: Boolean)
}
