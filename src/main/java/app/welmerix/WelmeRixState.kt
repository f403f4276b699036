/*
 * Keeps the units last shown so the screen can be rebuilt. setUnits stores them and marks state 2,
 * saveState writes them with state 2, restoreState reads them back, and applyState shows them on
 * the view when the state is 2.
 */
package app.welmerix

import android.os.Bundle
import app.model.PlaybackUnit
import state.ViewState

class WelmeRixState : ViewState<WelmeRixView> {

    private var units: ArrayList<PlaybackUnit> = ArrayList()
    private var state = 0

    override fun restoreState(state: Bundle?): ViewState<WelmeRixView>? {
        // A null bundle returns null and leaves the current units untouched.
        if (state == null) {
            return null
        }
        // A missing list restores as empty.
        units = state.getParcelableArrayList(UNITS_KEY) ?: ArrayList<PlaybackUnit>()
        this.state = state.getInt(STATE_KEY, 0)
        return this
    }

    override fun saveState(out: Bundle) {
        out.putParcelableArrayList(UNITS_KEY, units)
        out.putInt(STATE_KEY, 2)
    }

    override fun applyState(view: WelmeRixView, restoring: Boolean) {
        when (state) {
            1 -> view?.hashCode()
            2 -> view?.showUnits(units)
        }
    }

    fun setUnits(units: ArrayList<PlaybackUnit>) {
        this.units = units
        this.state = 2
    }

    companion object {
        private val STATE_KEY = WelmeRixState::class.java.name + "KeyState"
        private val UNITS_KEY = WelmeRixState::class.java.name + "KeyUnits"
    }
}
