package app.reports

import android.os.Bundle
import state.ViewState

/**
 * The object picker's view state: the picker loads its objects when it is shown, so nothing is kept.
 */
class ObjectSelectModel : ViewState<ObjectSelectView> {

    override fun restoreState(state: Bundle?): ViewState<ObjectSelectView>? = if (state == null) null else this

    override fun saveState(out: Bundle) {}

    override fun applyState(view: ObjectSelectView, retained: Boolean) {}
}
