/*
 * Base fragment for screens hosted by MainActivity. It lazily takes the dependency component from
 * that activity and ties event-bus subscription to the view lifecycle. It also owns a main-thread
 * coroutine scope that is cancelled in onDestroy. The listener from getEventListener is subscribed
 * in onViewCreated and unsubscribed in onViewDestroyed, so subclasses should return the same
 * instance each time. The messages, snackbar, full-screen navigation and component helpers all
 * rely on the activity being MainActivity.
 */
package app.ui

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.di.AppComponent
import base.BaseFragment
import com.jalberix.bravaro.presentation.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import mvp.BaseView
import mvp.Presenter
import navigation.ScreenController

abstract class BaseScreen<V : BaseView, P : Presenter<V>> : BaseFragment<V, P> {
    protected open fun getEventListener(): EventListener? = null
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings, and Main.immediate runs
     * launched work at once when already on the main thread.
     */
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Resolved only on first access, so touching it before the fragment is attached throws; after
     * that the first value is kept.
     */
    val component: AppComponent by lazy {
        resolveComponent()
    }

    constructor() : super()

    constructor(args: Bundle) : super(args)

    private fun resolveComponent(): AppComponent {
        if (activity == null) {
            error("Not attached to Activity")
        }
        return (activity!! as MainActivity).appComponent
    }

    private fun hideKeyboard() {
        try {
            val inputMan = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMan.hideSoftInputFromWindow(view?.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts the hide 50 ms later on the view's queue, so it runs after the current callback
     * returns; with no view nothing is scheduled.
     */
    fun hideKeyboardSoon() {
        if (view != null) {
            view?.postDelayed({ hideKeyboard() }, 50)
        }
    }

    private fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnected
    }

    fun getString2(res: Int): String {
        return resources?.getString(res) ?: ""
    }

    /**
     * When the fragment is detached or offline, the function is skipped with no notice to the
     * caller.
     */
    fun runIfConnected(function: () -> Unit) {
        if (activity != null && isNetworkConnected(activity!!)) {
            function()
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        hideKeyboardSoon()
        getEventListener()?.let { listener ->
            (activity as? MainActivity)?.eventBus?.subscribe(listener)
        }
    }

    fun showMessage(message: String) {
        (activity as? MainActivity)?.showMessage(message)
    }

    fun showFullScreen(controller: ScreenController, animated: Boolean = true) {
        if (activity == null) {
            error("Not attached to Activity")
        }
        (activity!! as MainActivity).showFullScreen(controller, animated)
    }

    fun showSnackbar(message: String) {
        (activity!! as MainActivity).showSnackbar(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onViewDestroyed(view: View) {
        super.onViewDestroyed(view)
        getEventListener()?.let { listener ->
            (activity as? MainActivity)?.eventBus?.unsubscribe(listener)
        }
    }
}
