/*
 * Hosts the splash flow as a Conductor Controller: each time its view is created it injects
 * dependencies through the activity's component, starts the view model with the auth hash, and
 * returns a ComposeView showing the splash content.
 */
package app.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.di.AppComponent
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.Controller

class SplashController(
    private var authHash: String = ""
) : Controller() {

    val mainViewModel: AppComponent by lazy {
        mainActivity.appComponent
    }

    private val mainActivity by lazy {
        // Lazy keeps the first result, so the first access must happen while attached to a
        // MainActivity; otherwise it throws.
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * Read right after mainViewModel.inject(this); if that call leaves it unset, access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var splashViewModel: SplashViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        mainViewModel.inject(this)
        splashViewModel.start(authHash)
        return ComposeView(mainActivity).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent(SplashComposables.splashContent)
        }
    }
}
