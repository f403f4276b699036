package navigation

import android.os.Bundle
import android.view.View
import base.BaseFragment
import com.bluelinelabs.conductor.Controller

/**
 * A screen hosted by a Conductor router.
 */
abstract class ScreenController : Controller {
    constructor() : super()

    constructor(args: Bundle?) : super(args)

    /**
     * Ties a screen's presenter to its view: the presenter is made (first time) and attached when
     * the view is created, detached before the view is destroyed, and destroyed with the screen.
     * onViewReady runs between the attach and the screen's onViewCreated.
     */
    open class Factory(private val screen: BaseFragment<*, *>) : LifecycleListener() {

        override fun postCreateView(controller: Controller, view: View) {
            screen.attachPresenter()
            onViewReady(view)
            screen.onViewCreated(view)
        }

        override fun preDestroyView(controller: Controller, view: View) {
            screen.onViewDestroyed(view)
            screen.detachPresenter()
        }

        override fun postDestroy(controller: Controller) {
            screen.destroyPresenter()
        }

        protected open fun onViewReady(view: View) {
        }
    }
}
