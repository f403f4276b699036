package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import app.repository.NotificationRepository
import app.settings.SessionSettings
import app.settings2.AppSettingsLocal
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.domain.entities.NotificationMessage
import com.jalberix.bravaro.remote.api.notifications.NotificationApi
import com.poweriotsolutions.powernav.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mvp.Presenter
import ui.AppIdentity

/**
 * The push side of the app: keeps the push token and registers it on the server for the logged-in
 * user (user/update_mobile_app), and turns an incoming push into an entry of the notification
 * history and a system notification that opens the app on that history ("notification_name").
 */
class PushPresenter(
    private val context: Context,
    private val appSettings: AppSettingsLocal,
    private val session: SessionSettings,
    private val notificationApi: NotificationApi,
    private val notifications: NotificationRepository
) : Presenter<PushView> {

    private var view: PushView? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun attachView(view: PushView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun destroy() {
        detachView()
        scope.cancel()
    }

    /**
     * Stores the token; with a session the server gets it too and the app's registration id is
     * kept with the session's mobile apps.
     */
    fun sendToken(token: String): Job = scope.launch {
        appSettings.setPushToken(token)
        val sid = session.sessionId
        if (sid.isEmpty()) return@launch
        val params = JsonObject().apply {
            addProperty("userId", session.getUserId())
            addProperty("token", token)
            addProperty("name", "${Build.MANUFACTURER} ${Build.MODEL}")
        }
        runCatching { notificationApi.getMobileApp(AppIdentity.getBaseUrl(), params.toString(), sid).unwrap() }
            .getOrNull()?.id?.let { session.addMobileApp(MobileAppData(it)) }
    }

    /**
     * After a login: the token kept until then (it came while no one was logged in) goes to the
     * server as sendToken sends it.
     */
    fun sendStoredToken(): Job = scope.launch {
        appSettings.getPushToken().takeIf { it.isNotEmpty() }?.let { sendToken(it) }
    }

    fun handleMessage(message: RemoteMessage) {
        val title = message.notification?.title ?: message.data["title"] ?: context.getString(R.string.app_name)
        val body = message.notification?.body ?: message.data["body"].orEmpty()
        val id = message.messageId?.hashCode() ?: System.currentTimeMillis().toInt()
        notifications.addMessage(NotificationMessage(id.toLong(), message.data["unit_id"]?.toLongOrNull() ?: 0, title, body, message.sentTime / 1000))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra("notification_name", title)
            ?.let { PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_type_common)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setContentIntent(open)
            .build()
        view?.showNotification(notification, id)
    }

    companion object {
        const val CHANNEL_ID = "push"
    }
}
