package mvp

/**
 * Presenter of a screen. The screen attaches itself once its view is made, detaches before the
 * view goes and destroys the presenter with the screen.
 */
interface Presenter<V : BaseView> {
    fun attachView(view: V)

    fun detachView()

    fun destroy()
}
