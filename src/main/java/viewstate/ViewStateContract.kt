package viewstate

import mvp.BaseView
import mvp.Presenter
import state.ViewState

/**
 * The screen side of a view state: it creates, holds and applies it.
 */
interface ViewStateContract<V : BaseView, P : Presenter<V>, VS : ViewState<V>> {
    fun getViewState(): VS?

    fun setViewState(viewState: VS)

    fun createViewState(): VS

    /**
     * True while a kept state is being applied to the view.
     */
    fun setReadOnly(value: Boolean)

    /**
     * Called once the view is ready and its state is in place: focused is true when a kept state
     * was applied, false when the state is new.
     */
    fun onFocusChanged(focused: Boolean)
}
