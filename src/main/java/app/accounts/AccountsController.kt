/*
 * Hosts the Compose accounts screen inside a Conductor controller, with the screen mode stored in
 * its args. On view creation it pushes the mode into the activity-scoped view model and forwards
 * the screen's actions to it. It watches the logout flag and, once it turns true, clears it and
 * restarts navigation from the splash controller.
 */
package app.accounts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.splash.SplashController
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.presentation.MainActivity

/**
 * The accounts screen (AccountListScreen) in a login mode: the view model logs in and opens the
 * main shell; after a logout the start decides again where to go.
 */
open class AccountsController(args: Bundle) : Controller(args) {

    /**
     * The mode is kept in the args bundle as its code, because Conductor rebuilds controllers from
     * their args bundle.
     */
    constructor(mode: AccountScreen) : this(Bundle().apply { putInt(KEY_MODE, mode.code) })

    /**
     * Scoped to the activity, so the view model and its state outlive this controller's view and
     * are shared by every controller that asks the same provider.
     */
    val viewModel: AccountListViewModel by lazy {
        val activity = activity as MainActivity
        ViewModelProvider(activity, viewModelFactory { initializer { activity.appComponent.getAccountListViewModel() } })[AccountListViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // A missing key reads as 0, and first throws if no mode has the stored code.
        val mode = AccountScreen.entries.first { it.code == args.getInt(KEY_MODE) }
        viewModel.setLoginState(mode, true)
        return ComposeView(container.context).apply {
            setContent {
                val state by viewModel.stateFlow.collectAsState()
                AccountListScreen(state, viewModel::handleUiEvent)
                // Runs each time logoutSuccess changes. resetState clears the flag before setRoot
                // replaces the whole back stack with the splash controller.
                LaunchedEffect(state.logoutSuccess) {
                    if (state.logoutSuccess) {
                        viewModel.resetState()
                        router.setRoot(RouterTransaction.with(SplashController()))
                    }
                }
            }
        }
    }

    companion object {
        private const val KEY_MODE = "mode"
    }
}
