/*
 * Shows a two-page sensors onboarding as a Compose screen inside a Conductor controller, posts an
 * analytics event for each step, and tells the host activity's event bus how the user left.
 * onCreateView must run first, because it injects the two interactors through the activity's
 * component before any click callback uses them. Skipping and finishing both post an event,
 * dispatch a bus event, mark the onboarding hidden and pop this controller. Back dispatches OnBack
 * and pops without marking it hidden.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import app.di.AppComponent
import app.interactor.PostAnalyticsEventInteractor
import app.sensors.HideOnboardingForSensorsInteractor
import theme.AppTheme
import app.ui.ViewCallbacks
import app.ui.ControllerEvent
import com.bluelinelabs.conductor.Controller
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import onboarding.CollectionUtils
import onboarding.OnboardingContent
import onboarding.OnboardingScreen
import javax.inject.Inject

class SensorsOnboardingController : Controller(), ViewCallbacks {

    /**
     * Set by the inject call in onCreateView; as a lateinit property it throws if read before
     * that.
     */
    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEventInteractor

    /**
     * Called with an empty callback, so its result is ignored; only the skip and last-page
     * callbacks call it.
     */
    @Inject
    lateinit var hideOnboardingForSensors: HideOnboardingForSensorsInteractor

    /**
     * Throws if the host is not a MainActivity; read anew each time, so it follows a recreated
     * activity.
     */
    private val mainActivity: MainActivity
        get() = activity as? MainActivity
            ?: throw IllegalStateException("Controller is not attached to activity")

    /**
     * Goes through mainActivity on each read, so it throws the same way once the controller is
     * detached.
     */
    val sensorsComponent: AppComponent
        get() = mainActivity.appComponent

    /**
     * List order is page order. The skip event logs the callback value plus one, while both next
     * events log it unchanged, so a skip callback given 0 is logged as step 1.
     */
    private val onboardingPages =
        listOf(
            OnboardingContent(
                title = R.string.sensors_onboarding_title_1,
                description = R.string.sensors_onboarding_description_1,
                visibleContent = CollectionUtils.ImageContent(R.drawable.sensors_onboarding_image_1)
            ),
            OnboardingContent(
                title = R.string.sensors_onboarding_title_2,
                description = R.string.sensors_onboarding_description_2,
                visibleContent = CollectionUtils.ImageContent(R.drawable.sensors_onboarding_image_2)
            ),
        )

    /**
     * Returning true tells the router the back press is handled; the controller pops itself. A
     * null event bus only skips the dispatch.
     */
    override fun handleBack(): Boolean {
        mainActivity.eventBus?.dispatch(OnBack)
        router.popController(this)
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        bundle: Bundle?
    ): View {
        // Injection happens here, not in the constructor, because the component comes from the
        // activity, which is reachable only once attached.
        sensorsComponent.inject(this)
        val viewCompose =
            ComposeView(mainActivity).apply {
                // Disposes the composition when the view leaves the window, so it ends together
                // with the controller's view.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnDetachedFromWindowOrReleasedFromPool
                )

                setContent {
                    Column {
                        // weight(1f) gives the onboarding all the height the bottom spacer leaves
                        // free.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .background(MaterialTheme.colorScheme.background)
                        ) {
                            AppTheme {
                                // In both closing callbacks, popping is the last step; the earlier
                                // steps read mainActivity, which throws if the controller is no
                                // longer attached.
                                OnboardingScreen(
                                    pages = onboardingPages,
                                    onFirstItemSkipClicked = {
                                        analyticsPostEvent.withEvent(
                                            AnalyticsEvent(
                                                name = "sensors_onboarding_skip",
                                                param = "onboarding_step",
                                                value = (it + 1).toString()
                                            )
                                        ).execute { }
                                        mainActivity.eventBus?.dispatch(OnSkipAllEvent)
                                        hideOnboardingForSensors.execute { }
                                        router.popController(this@SensorsOnboardingController)
                                    },
                                    onItemNextClicked = { index ->
                                        analyticsPostEvent.withEvent(
                                            AnalyticsEvent(
                                                name = "sensors_onboarding_next",
                                                param = "onboarding_step",
                                                value = index.toString()
                                            )
                                        ).execute { }
                                    },
                                    onLastItemNextClicked = {
                                        analyticsPostEvent.withEvent(
                                            AnalyticsEvent(
                                                name = "sensors_onboarding_next",
                                                param = "onboarding_step",
                                                value = it.toString()
                                            )
                                        ).execute { }
                                        mainActivity.eventBus?.dispatch(OnStartWorkEvent)
                                        hideOnboardingForSensors.execute { }
                                        router.popController(this@SensorsOnboardingController)
                                    }
                                )
                            }
                        }
                        // Keeps the content clear of the navigation bar
                        Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars))
                    }
                }
            }

        return viewCompose
    }

    /**
     * Dispatched from handleBack.
     */
    data object OnBack : ControllerEvent

    /**
     * Dispatched when the user skips the onboarding, before it is marked hidden.
     */
    data object OnSkipAllEvent : ControllerEvent

    /**
     * Dispatched after the next click on the last page, before the onboarding is marked hidden.
     */
    data object OnStartWorkEvent : ControllerEvent
}
