/*
 * Runs PushPresenter against a DataGraph's local data and test server. Its view posts each
 * notification to the Robolectric NotificationManager, so the shadows can read them back. One test
 * checks a data message's title, text and tapped intent; the other registers a push token.
 */
package push

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.bravaro.data.model.item.MobileAppData
import kotlinx.coroutines.runBlocking
import local.DataGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushPresenterTest {

    private val graph = DataGraph()
    private val context = RuntimeEnvironment.getApplication()
    private val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val presenter = PushPresenter(context, graph.data.appPreferences, graph.data.sessionSettings, graph.data.notificationApi, graph.data.notificationRepository).apply {
        // As FirebasePushService shows them.
        attachView(object : PushView {
            // The presenter's id goes straight to notify, and the manager replaces an earlier
            // notification that has the same id.
            override fun showNotification(notification: Notification, id: Int) = manager.notify(id, notification)
        })
    }

    @After
    fun stop() = graph.stop()

    @Test
    fun eachPushMessagePostsANotificationThatOpensItsOwnHistory() {
        presenter.handleMessage(
            RemoteMessage.Builder("app@push").setMessageId("m1").addData("title", "Speeding").addData("body", "Truck 1: 92 km/h").build()
        )
        // A second message without a body; the lookup below picks by title, so the posting order
        // does not matter.
        presenter.handleMessage(RemoteMessage.Builder("app@push").setMessageId("m2").addData("title", "Geofence").build())

        val notification = shadowOf(manager).allNotifications.first { shadowOf(it).contentTitle == "Speeding" }
        assertEquals("Truck 1: 92 km/h", shadowOf(notification).contentText)
        // Tapping the notification opens an intent that names its own title under
        // "notification_name".
        assertEquals("Speeding", shadowOf(notification.contentIntent).savedIntent.getStringExtra("notification_name"))
    }

    @Test
    fun theTokenIsRegisteredForTheLoggedInUser() {
        graph.login()
        // join() waits for the registration coroutine to finish before the server is read.
        runBlocking { presenter.sendToken("push-token").join() }

        val app = graph.server.state.mobileApps.single()
        assertEquals("push-token" to 1L, app.token to app.userId)
        // The session settings keep the id the server assigned to the registered app.
        assertTrue(MobileAppData(app.id) in graph.data.sessionSettings.getMobileApps().orEmpty())
    }
}
