package state

import android.os.Bundle

/**
 * What a screen keeps of its view across view re-creation: applied to each new view, saved with
 * the screen's instance state and restored from it.
 */
interface ViewState<V> {
    /**
     * Returns this state filled from the bundle, or null when there is nothing to restore.
     */
    fun restoreState(state: Bundle?): ViewState<V>?

    fun saveState(out: Bundle)

    /**
     * Shows the kept state on the view; retained tells whether the state outlived the view in
     * memory (true) or came back from saved instance state (false).
     */
    fun applyState(view: V, retained: Boolean)
}
