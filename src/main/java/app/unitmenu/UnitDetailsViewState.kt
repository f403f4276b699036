package app.unitmenu

import android.os.Bundle
import state.ViewState

/**
 * The unit details keep their tab and sheet state through their presenter; nothing is kept here.
 */
class UnitDetailsViewState : ViewState<UnitMenuView> {
    override fun restoreState(state: Bundle?): ViewState<UnitMenuView>? = null

    override fun saveState(out: Bundle) {}

    override fun applyState(view: UnitMenuView, retained: Boolean) {}
}
