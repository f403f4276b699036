package io

import android.os.Bundle
import state.ViewState

/**
 * The monitoring screen keeps nothing beyond its settings, which its presenter loads again.
 */
class MonitoringViewState : ViewState<MonitoringView> {
    override fun restoreState(state: Bundle?): ViewState<MonitoringView>? = null

    override fun saveState(out: Bundle) {}

    override fun applyState(view: MonitoringView, retained: Boolean) {}
}
