/*
 * Keeps the selected tab index across recreation: saveState writes it under a class-named key,
 * restoreState reads it back (default 0) or returns null without a bundle, and applyState pushes
 * it to the view.
 */
package app.main

import android.os.Bundle
import state.ViewState as ViewStateSaver

class TabStateStore : ViewStateSaver<MainView> {
    private var selectedTab = 0

    override fun restoreState(state: Bundle?): ViewStateSaver<MainView>? {
        state ?: return null
        selectedTab = state.getInt(KEY_TAB, 0)
        return this
    }

    override fun saveState(out: Bundle) {
        out.putInt(KEY_TAB, selectedTab)
    }

    override fun applyState(view: MainView, starting: Boolean) {
        view?.showSelectedTab(selectedTab)
    }

    companion object {
        private val KEY_TAB = TabStateStore::class.java.name + "KeyTab"
    }
}
