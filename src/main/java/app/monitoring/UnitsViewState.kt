package app.monitoring

import android.os.Bundle
import app.model.PlaybackUnit
import state.ViewState

/**
 * Keeps the first units of the list so that a recreated list shows them before the first load.
 */
class UnitsViewState : ViewState<PlaybackActions> {
    private var units = ArrayList<PlaybackUnit>()

    fun setUnits(units: ArrayList<PlaybackUnit>) {
        this.units = units
    }

    override fun restoreState(state: Bundle?): ViewState<PlaybackActions>? {
        @Suppress("DEPRECATION")
        val saved = state?.getParcelableArrayList<PlaybackUnit>(KEY_UNITS) ?: return null
        units = saved
        return this
    }

    override fun saveState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
    }

    override fun applyState(view: PlaybackActions, retained: Boolean) {
        if (units.isNotEmpty()) view.showUnits(units, false)
    }

    companion object {
        private val KEY_UNITS = UnitsViewState::class.java.name + "KeyUnits"
    }
}
