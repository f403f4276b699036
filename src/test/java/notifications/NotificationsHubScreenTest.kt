/*
 * Runs the app shell through AppStart and drives the notifications tab as a user would. The tests
 * wait with runUntil, open the tab with tapMenu(2) and locate controllers with find. speed() reads
 * the SpeedViewModel of the flow on top through the flow's private viewModels field, and gives
 * null while no flow or view model exists. Templates come from the server, and edits and creations
 * are checked in its stored state and call log. A push handed to FirebasePushService must show in
 * the Compose history screen.
 */
package notifications

import android.view.View
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.RecyclerView
import app.main.RootController
import app.notifications.NotificationHistoryScreen
import app.notifications2.NotificationsController
import com.google.android.material.tabs.TabLayout
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.bravaro.presentation.AppStart
import com.jalberix.bravaro.pushes.FirebasePushService
import com.poweriotsolutions.powernav.R
import notification.flow.NotificationCreatedEvent
import notifications.type.NotificationTypeUiEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import speed.SpeedViewModel

/**
 * The notifications tab of the main shell: the hub, its templates from the stand-in, a template
 * opened and renamed in the flow, "+" opening the type dialog and a new speed flow; a push in its
 * history.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsHubScreenTest {
    private val start = AppStart()
    private val activity = start.activity

    @get:Rule
    val compose = createEmptyComposeRule()

    @After
    fun stop() = start.stop()

    /** The speed editor of the flow on top (the flow keeps its view models in its own store). */
    private fun speed(): SpeedViewModel? {
        // Null whenever the top of the activity's backstack is not the flow.
        val flow = activity.router.backstack.last().controller as? NotificationCreatedEvent ?: return null
        // Read by reflection because the field is private; renaming it breaks this test.
        val owner = NotificationCreatedEvent::class.java.getDeclaredField("viewModels").apply { isAccessible = true }.get(flow) as ViewModelStoreOwner
        // Any failure to get the view model turns into null, so polling through runUntil simply
        // goes on.
        return runCatching { ViewModelProvider(owner)[SpeedViewModel::class.java] }.getOrNull()
    }

    @Test
    fun templatesAreOpenedFromTheHubAndEditedInTheFlow() {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(2)
        assertTrue(start.runUntil { start.find<NotificationsController>()?.view != null })
        val hub = start.find<NotificationsController>()!!
        val hubView = hub.view!!
        val tabs = hubView.findViewById<TabLayout>(R.id.tabLayout)
        // Waits until the hub has a child screen and the create button is shown.
        start.runUntil { hub.backstack?.backstack?.isNotEmpty() == true && hubView.findViewById<View>(R.id.createNotificationTemplate).isShown }
        // Two tabs, with the history screen shown first.
        assertEquals(2, tabs.tabCount)
        assertTrue(hub.backstack!!.backstack.last().controller is NotificationHistoryScreen)

        tabs.getTabAt(1)!!.select()
        val list = { hub.backstack!!.backstack.last().controller.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        // One row for each of the three templates on the server.
        start.runUntil { list()?.childCount == 3 }
        list()!!.getChildAt(0).performClick()
        // The first row opens "Speed 1", whose max speed is 90.
        assertTrue(start.runUntil { speed()?.uiState?.value?.name == "Speed 1" })
        assertEquals(90, speed()!!.uiState.value.maxSpeed)
        speed()!!.handleUiEvent(NotificationTypeUiEvent.EnterNotificationName("Highway"))
        speed()!!.handleUiEvent(NotificationTypeUiEvent.Save)
        // Saving closes the flow and returns to the root controller.
        assertTrue(start.runUntil { activity.router.backstack.last().controller is RootController })
        assertEquals("Highway", start.server.state.resource(100)!!.notifications.first().get("n").asString)

        hubView.findViewById<View>(R.id.createNotificationTemplate).performClick()
        // The type dialog lists four types; the second row opens a speed flow.
        start.runUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.notification_types)?.childCount == 4 }
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.notification_types).getChildAt(1).performClick()
        assertTrue(start.runUntil { speed()?.uiState?.value?.name?.startsWith("Speed ") == true })
        // "Speed 1" was renamed above, leaving only "Speed 3", so the lowest free number is 1
        // again.
        assertEquals("Speed 1", speed()!!.uiState.value.name)
        assertTrue("user/update_mobile_app" in start.server.calls)
    }

    @Test
    fun theHubShowsItsTabScreenAgainWhenTheActivityIsRecreated() {
        assertTrue(start.runUntil { start.root is RootController })
        start.tapMenu(2)
        val hub = { start.find<NotificationsController>() }
        // True once the hub's current tab screen has a view attached to the window.
        val tabShown = { hub()?.backstack?.backstack?.lastOrNull()?.controller?.view?.isAttachedToWindow == true }
        assertTrue(start.runUntil { tabShown() })
        // Kept so the check after recreation can require a different view instance.
        val before = hub()!!.view
        // A configuration change: the hub is kept but builds a new view, whose tab screen must show again.
        start.recreate()
        assertTrue(start.runUntil { hub()?.view.let { it != null && it !== before } && tabShown() })
        assertTrue(hub()!!.backstack!!.backstack.last().controller is NotificationHistoryScreen)
    }

    @Test
    fun aPushIsListedInTheHistoryAndOfferedByItsFilter() {
        assertTrue(start.runUntil { start.root is RootController })
        // The service is created by Robolectric and called directly with a push that has a title,
        // body, unit id and sent time.
        Robolectric.buildService(FirebasePushService::class.java).create().get().onMessageReceived(
            RemoteMessage.Builder("app@push").setMessageId("m1").addData("title", "Speeding").addData("body", "Truck 1: 92 km/h")
                .addData("unit_id", "201").addData("google.sent_time", "1720000000000").build()
        )

        start.tapMenu(2)
        assertTrue(start.runUntil { start.find<NotificationHistoryScreen>()?.isAttached == true })
        compose.onNodeWithText("Truck 1: 92 km/h").assertExists()
        compose.onNodeWithText("Filter").performClick()
        // Two matches: the title in the list and the entry offered by the filter.
        compose.onAllNodesWithText("Speeding").assertCountEquals(2)
    }
}
