/*
 * Shows the map settings screen and owns the store of its view model. The view model is built
 * lazily through the activity's app component when onCreateView first touches it, and that call
 * loads its data before the screen is composed. The store is cleared in onDestroy, so the view
 * model lives through view recreation but not past the controller.
 */
package app.mapsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.presentation.MainActivity
import theme.AppTheme

/**
 * The map settings screen (MapSettingsScreen); its view model lives as long as the screen.
 */
class MapSettingsController : Controller() {

    private val viewModels = ViewModelStore()

    val viewModel: MapSettingsViewModel by lazy {
        val component = (activity as MainActivity).appComponent
        ViewModelProvider(viewModels, viewModelFactory { initializer { component.mapSettingsViewModel() } })[MapSettingsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        viewModel.loadData()
        return ComposeView(container.context).apply {
            setContent {
                AppTheme {
                    MapSettingsScreen(viewModel, onNavigateBack = { router.popController(this@MapSettingsController) })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends every view model in the store, so none outlives this controller.
        viewModels.clear()
    }
}
