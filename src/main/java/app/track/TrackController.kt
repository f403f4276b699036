/*
 * Hosts a Compose track setup flow inside a Conductor controller and links it to the activity's
 * other controllers. onCreateView injects dependencies and builds a ComposeView; its content gets
 * the view model and draws a navigation graph. Callbacks from the graph toggle bottom navigation,
 * push a single interval picker or open a player through the activity. A time picked in the picker
 * arrives through the activity event bus, subscribed between onAttach and onDetach, or through
 * onUpdate, and becomes a ChangeFrom or ChangeTo action on the view model. trackViewModel and
 * navController are set only when the composition runs, and handleBack needs navController to be
 * set.
 */
package app.track

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.di.AppComponent
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.TrackScreenView
import app.reports.ReportController
import app.repository.SessionRepository
import theme.AppTheme
import app.track.model.SelectionProperties as IntervalSelectionProperties
import app.track.model.TrackPlayerParameters
import app.track.model.toTrackUnit
import track.navigation.TrackNavigationGraph
import app.track.player.TrackPlayerController
import app.ui.ControllerEvent
import app.ui.EventListener
import app.ui.ViewCallbacks
import app.model.PlaybackUnit as UnitModel
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.bravaro.di.component.daggerViewModel
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.presentation.MainActivity
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import navigation.setBottomNavigationVisible
import javax.inject.Inject

/**
 * The argument is used only when it is a PlaybackUnit; any other value, or null, leaves the setup
 * screen without a preselected unit.
 */
class TrackController(
    private val argument: Any? = null
) : Controller(), ViewCallbacks, ReportController.Listener {

    private var composeView: ComposeView? = null
    /**
     * Stays null until RenderContent first composes, so selection events that arrive earlier are
     * dropped by the safe calls.
     */
    private var trackViewModel: TrackSetupViewModel? = null
    /**
     * Assigned in RenderScreen; handleBack reads it and throws if it is read before the first
     * composition.
     */
    private lateinit var navController: NavHostController

    val activityComponent: AppComponent
        get() = mainActivity.appComponent

    private val mainActivity: MainActivity
        // Read anew each time, so it follows a recreated activity; reading it when the activity is
        // not a MainActivity throws, unlike the safe casts used for the event bus.
        get() = getActivity() as? MainActivity
            ?: throw IllegalStateException("Controller is not attached to activity")

    /**
     * Only SelectionEvent is handled and other events are ignored; for example,
     * SelectionEvent(isFrom = false, time = 1000) becomes ChangeTo(1000).
     */
    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            if (controllerEvent is ReportController.SelectionEvent) {
                val action = if (controllerEvent.isFrom) {
                    TrackSetupAction.ChangeFrom(controllerEvent.time)
                } else {
                    TrackSetupAction.ChangeTo(controllerEvent.time)
                }
                trackViewModel?.onUiEvent(action)
            }
        }
    }

    @Inject
    lateinit var sessionRepository: SessionRepository

    @Inject
    lateinit var analyticsTrackScreen: TrackScreenView

    @Inject
    lateinit var analyticsTracker: PostAnalyticsEventInteractor

    override fun onAttach(view: View) {
        super.onAttach(view)
        (getActivity() as? MainActivity)?.eventBus?.subscribe(controllerListener)
        // Each attach goes through setEnabled(true), so a screen view is reported every time the
        // view is attached.
        setEnabled(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // Must come before setEnabled(true) in onAttach, because setEnabled reads the injected
        // analyticsTrackScreen, a lateinit that throws if injection has not run yet.
        activityComponent.inject(this)
        composeView =  ComposeView(mainActivity)
        // The composition is disposed when the lifecycle of the view tree holding it is destroyed,
        // not when the controller detaches.
        composeView!!.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        composeView!!.setContent { RenderContent() }

        return composeView!!
    }

    @Composable
    private fun RenderContent() {

        // The factory lambda builds the view model from the activity's component.
        val viewModel: TrackSetupViewModel = daggerViewModel {
            activityComponent.getTrackSetupViewModel()
        }

        // This runs again on every recomposition of RenderContent, and so does the SetUnit event
        // below.
        trackViewModel = viewModel
        // A unit passed as the argument is preselected on the setup screen.
        val unit = argument as? UnitModel
        if (unit != null) {
            viewModel.onUiEvent(TrackSetupAction.SetUnit(unit.toTrackUnit()))
        }


        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.Center
        ) {
            // The Box background is read from whichever MaterialTheme is in effect outside
            // AppTheme; only the screen inside gets AppTheme.
            AppTheme {
                RenderScreen()
            }
        }
    }

    @Composable
    private fun RenderScreen() {
        val navController = rememberNavController()
        this.navController = navController

        // Keyed on the controller, so the graph gets the same callback instances on every
        // recomposition.
        val onSelectionChanged = remember(this) {
            { value: Boolean ->
                onSelectionChanged(value)
            }
        }

        val onIntervalSelected = remember(this) {
            { props: IntervalSelectionProperties ->
                navigateToIntervals(props)
            }
        }

        val onPlayTrack = remember(this) {
            { params: TrackPlayerParameters, domain: TrackCardConfigurationDomain ->
                openTrackPlayer(params, domain)
            }
        }

        TrackNavigationGraph(
            navController = navController,
            onToggleBottomNavigationBarVisibility = onSelectionChanged,
            openDateTimePicker = onIntervalSelected,
            openTrackPlayer = onPlayTrack
        )
    }

    private fun onSelectionChanged(selectionMode: Boolean) {
        // The flag is passed on unchanged to decide whether the bottom bar is visible.
        setBottomNavigationVisible(selectionMode)
    }

    private fun navigateToIntervals(intervalSelectionProperties: IntervalSelectionProperties) {
        // Only one interval picker is kept in the backstack.
        if (router.backstack.find { it.controller is ReportController<*> } != null) {
            return
        }

        // The picker gets this controller as its listener, so its result comes back through
        // onUpdate; push and pop both use a fade.
        router.pushController(
            RouterTransaction.with(
                ReportController(
                    intervalSelectionProperties.from,
                    intervalSelectionProperties.to,
                    intervalSelectionProperties.timeModel,
                    intervalSelectionProperties.isFrom,
                    this
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun openTrackPlayer(trackPlayerParameters: TrackPlayerParameters, trackCardConfiguration: TrackCardConfigurationDomain) {
        // Opened through the activity rather than this controller's router.
        mainActivity.openController(TrackPlayerController(trackPlayerParameters, trackCardConfiguration))
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Tracking is stopped when the view is destroyed; the view model reference is kept, so a
        // later view reuses it.
        trackViewModel?.onUiEvent(TrackSetupAction.StopTracking)
    }

    override fun onDetach(view: View) {
        // Pairs with the subscribe in onAttach so the listener does not stay registered on the
        // activity's bus.
        super.onDetach(view)
        (getActivity() as? MainActivity)?.eventBus?.unsubscribe(controllerListener)
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            // The result callback is empty; disabling does nothing.
            analyticsTrackScreen.setScreenName("path_tracks").execute { }
        }
    }

    // Back is always consumed; inner screens are popped, the setup screen stays.
    override fun handleBack(): Boolean {
        // A null destination has no route, so it also leads to a pop.
        val currentDestination = navController.currentDestination
        if (currentDestination?.route != "screen_track_setup") {
            navController.popBackStack()
        }
        return true
    }

    // The picker's answer goes the way of the picked bound on the bus.
    override fun onUpdate(isFrom: Boolean, time: Long) {
        // The event goes straight to the listener, not through the activity's bus, so it reaches
        // the view model even when the activity is not a MainActivity.
        controllerListener.onEvent(ReportController.SelectionEvent(isFrom, time))
    }

    /**
     * Empty; it has no members.
     */
    companion object
}
