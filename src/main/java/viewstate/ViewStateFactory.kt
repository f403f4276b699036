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
 * one a new state is made. The state goes into the screen's saved instance and comes back from it
 * when the screen is re-created.
 */
class ViewStateFactory<V : BaseView, P : Presenter<V>, VS : ViewState<V>, S>(private val screen: S) :
    ScreenController.Factory(screen) where S : BaseFragment<V, P>, S : ViewStateContract<V, P, VS> {
    private var restoredFromBundle = false

    @Suppress("UNCHECKED_CAST")
    override fun onViewReady(view: View) {
        val kept = screen.getViewState()
        if (kept != null) {
            screen.setReadOnly(true)
            kept.applyState(screen as V, !restoredFromBundle)
            screen.setReadOnly(false)
        } else {
            screen.setViewState(screen.createViewState())
        }
        restoredFromBundle = false
        screen.onFocusChanged(kept != null)
    }

    override fun onSaveInstanceState(controller: Controller, outState: Bundle) {
        screen.getViewState()?.saveState(outState)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreInstanceState(controller: Controller, savedInstanceState: Bundle) {
        val restored = screen.createViewState().restoreState(savedInstanceState) as VS? ?: return
        screen.setViewState(restored)
        restoredFromBundle = true
    }
}
