package notifications

import alarm.AlarmViewModel
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.common.CheckPushesUseCase
import app.di.AppComponent
import app.interactor.GetAppFlag
import app.interactor.GetItems
import app.interactor.GetUnitCount
import app.interactor.GetUnitParametersInteractor
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SettingsChecker
import app.interactor.TrackScreenView
import app.notification.NotificationTemplatesPresenter2
import app.notification.ScreenNoToolbarConfig
import app.notifications.NotificationHistoryPresenter
import app.notifications.NotificationHistoryScreen
import app.notifications2.NotificationsController
import app.notifications2.NotificationsPresenter2
import app.repository.GeoFenceRepository
import app.ui.AppNavigator
import app.ui.EventBus
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.jalberix.bravaro.presentation.MainActivity
import com.poweriotsolutions.powernav.R
import domain.usecase.CreateNotificationUseCase
import domain.usecase.UpdateNotificationUseCase
import events.EventObservable
import events.ViewSubscriber
import geofence.GeoFenceViewModel
import geofenceselection.GeoFenceSelectionViewModel
import geofences.PlaybackView
import geofences.ViewPortHandler
import notification.flow.NotificationCreatedEvent
import notifications.type.NotificationEditorDependencies
import notifications.type.NotificationTypeUiEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import paraminmessage.ParamInMessageViewModel
import paramselection.ParamSelectionViewModel
import speed.SpeedViewModel
import unitselection.UnitGroupsViewModel
import unitselection.UnitsViewModel
import java.time.Duration

/**
 * Ready for the spine, checked with a scaffold MainActivity (its Conductor router as `router`,
 * appComponent and eventBus set before create): the hub in a tab, its templates from the stand-in,
 * a template opened and renamed in the flow, "+" opening the type dialog and a new speed flow.
 * TabHost stands in for RootController's tab 3; the spine's graph replaces the component below.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsHubScreenTest {

    class TabHost : Controller() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
            FrameLayout(container.context).apply { id = R.id.routerContainer }

        override fun onAttach(view: View) {
            val tab = getChildRouter(view as ViewGroup)
            if (!tab.hasRootController()) tab.setRoot(RouterTransaction.with(NotificationsController()))
        }
    }

    private val notifications = NotificationGraph()
    private val server = notifications.server
    private val session = notifications.session
    private val repository = notifications.repository
    private val application: Application = ApplicationProvider.getApplicationContext()
    private val analytics = notifications.data.analyticsRepository
    private val streams = notifications.data.streamsRepository
    private val units = notifications.data.unitRepository
    private val geoFences = fake<GeoFenceRepository> { _, _ -> emptyList<Any>() }
    private val editor = NotificationEditorDependencies(
        application, GetNotificationTemplatesUseCase(session, repository), SettingsChecker(streams),
        CreateNotificationUseCase(session, repository), UpdateNotificationUseCase(session, repository)
    )
    private var speed: SpeedViewModel? = null
    private val events = EventObservable()

    private val component = object : AppComponent {
        override val notificationsPresenter = NotificationsPresenter2(
            session, PostAnalyticsEventInteractor(analytics), ViewSubscriber(events), GetAppFlag(streams),
            CheckPushesUseCase(session, repository), SettingsChecker(streams), CreateNotificationUseCase(session, repository),
            TrackScreenView(analytics)
        )
        override fun notificationTemplatesPresenter() = NotificationTemplatesPresenter2(
            AppNavigator(), PostAnalyticsEventInteractor(analytics), ViewSubscriber(events),
            GetNotificationTemplatesUseCase(session, repository), EnableNotificationUseCase(session, repository),
            ViewPortHandler(geoFences), GetAppFlag(streams), DeleteNotificationTemplatesUseCase(session, repository),
            PlaybackView(geoFences)
        )
        override fun notificationHistoryPresenter() = NotificationHistoryPresenter(NotificationMessageRepository(application), session)
        override fun screenConfig() = ScreenNoToolbarConfig()
        override val alarmViewModel get() = AlarmViewModel(editor)
        override val geoFenceViewModel get() = GeoFenceViewModel(editor)
        override val paramInMessageViewModel get() = ParamInMessageViewModel(editor)
        override val speedViewModel get() = SpeedViewModel(editor).also { speed = it }
        override val unitsViewModel get() = UnitsViewModel(GetItems(units), PostAnalyticsEventInteractor(analytics))
        override val geoFenceSelectionViewModel get() = GeoFenceSelectionViewModel(ViewPortHandler(geoFences), PlaybackView(geoFences))
        override val paramSelectionViewModel get() = ParamSelectionViewModel(GetUnitParametersInteractor(units, session))
        override fun getUnitGroupsViewModel() = UnitGroupsViewModel(GetUnitCount(units), PostAnalyticsEventInteractor(analytics))
    }

    @After
    fun stop() = notifications.stop()

    /** Runs the main looper with the clock moving (Compose frames) until done, for at most 8 s. */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 8000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
    }

    @Test
    fun templatesAreOpenedFromTheHubAndEditedInTheFlow() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).also {
            it.get().appComponent = component
            it.get().eventBus = EventBus()
        }.setup().get()
        activity.router.setRoot(RouterTransaction.with(TabHost()))
        runUntil { activity.router.backstack.first().controller.childRouters.isNotEmpty() }
        val hub = activity.router.backstack.first().controller.childRouters.first().backstack.first().controller as NotificationsController
        val hubView = hub.view!!
        val tabs = hubView.findViewById<TabLayout>(R.id.tabLayout)
        runUntil { hub.backstack?.backstack?.isNotEmpty() == true && hubView.findViewById<View>(R.id.createNotificationTemplate).isShown }
        assertEquals(2, tabs.tabCount)
        assertTrue(hub.backstack!!.backstack.last().controller is NotificationHistoryScreen)

        tabs.getTabAt(1)!!.select()
        val list = { hub.backstack!!.backstack.last().controller.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        runUntil { list()?.childCount == 3 }
        list()!!.getChildAt(0).performClick()
        runUntil { activity.router.backstackSize == 2 && speed?.uiState?.value?.name == "Speed 1" }
        assertTrue(activity.router.backstack.last().controller is NotificationCreatedEvent)
        assertEquals(90, speed!!.uiState.value.maxSpeed)
        speed!!.handleUiEvent(NotificationTypeUiEvent.EnterNotificationName("Highway"))
        speed!!.handleUiEvent(NotificationTypeUiEvent.Save)
        runUntil { activity.router.backstackSize == 1 }
        assertEquals("Highway", server.state.resource(100)!!.notifications.first().get("n").asString)

        hubView.findViewById<View>(R.id.createNotificationTemplate).performClick()
        runUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.notification_types)?.childCount == 4 }
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.notification_types).getChildAt(1).performClick()
        runUntil { activity.router.backstackSize == 2 && speed?.uiState?.value?.name?.startsWith("Speed ") == true }
        assertEquals("Speed 1", speed!!.uiState.value.name)
        assertTrue("user/update_mobile_app" in server.calls)
    }
}
