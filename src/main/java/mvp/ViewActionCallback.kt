package mvp

/**
 * Presenter base that holds the attached view. Subclasses hook in through onViewAttached,
 * onViewDetached and onDetach, and reach the view through withView, which does nothing while no
 * view is attached.
 */
abstract class ViewActionCallback<V : BaseView> : Presenter<V> {
    private var attachedView: V? = null

    override fun attachView(view: V) {
        attachedView = view
        onViewAttached(view)
    }

    override fun detachView() {
        onViewDetached()
        onDetach()
        attachedView = null
    }

    override fun destroy() {
    }

    open fun onViewAttached(view: V) {
    }

    open fun onViewDetached() {
    }

    open fun onDetach() {
    }

    fun withView(action: (V) -> Unit) {
        attachedView?.let(action)
    }
}
