package pelveto

import android.os.Bundle
import state.ViewState

/**
 * A view state that keeps nothing: its screen keeps what it needs in its arguments (and its
 * pages in their routers).
 */
open class StatelessViewState<V> : ViewState<V> {
    override fun restoreState(state: Bundle?): ViewState<V>? = null

    override fun saveState(out: Bundle) {}

    override fun applyState(view: V, retained: Boolean) {}
}

class PelveToViewState : StatelessViewState<PelveToView>()
