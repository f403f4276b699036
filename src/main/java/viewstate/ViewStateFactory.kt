package viewstate

import android.os.Bundle
import android.view.View
import base.BaseFragment
import com.bluelinelabs.conductor.Controller
import mvp.BaseView
import mvp.Presenter
import navigation.ScreenController
import state.ViewState

/**
 * Screen lifecycle with a view state: a state kept in memory is applied to each new view; without
 * one a new state is made. The state goes into the view's saved bundle and comes back from it.
 */
class ViewStateFactory<V : BaseView, P : Presenter<V>, VS : ViewState<V>, S>(private val screen: S) :
    ScreenController.Factory(screen) where S : BaseFragment<V, P>, S : ViewStateContract<V, P, VS> {

    @Suppress("UNCHECKED_CAST")
    override fun onViewReady(view: View) {
        val kept = screen.getViewState()
        if (kept != null) {
            apply(kept, true)
        } else {
            screen.setViewState(screen.createViewState())
        }
        screen.onFocusChanged(kept != null)
    }

    override fun onSaveViewState(controller: Controller, outState: Bundle) {
        screen.getViewState()?.saveState(outState)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreViewState(controller: Controller, savedViewState: Bundle) {
        val state = screen.getViewState() ?: screen.createViewState()
        val restored = state.restoreState(savedViewState) as VS? ?: return
        screen.setViewState(restored)
        apply(restored, false)
    }

    @Suppress("UNCHECKED_CAST")
    private fun apply(state: VS, retained: Boolean) {
        screen.setReadOnly(true)
        state.applyState(screen as V, retained)
        screen.setReadOnly(false)
    }
}
