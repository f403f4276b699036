/*
 * Receives Firebase token refreshes and incoming messages and forwards both to an injected
 * PushPresenter. It also acts as that presenter's view, so the presenter can post notifications
 * back through the system NotificationManager. Setup runs once in onCreate: the component is
 * built, fields are injected, then the view is attached.
 */
package com.jalberix.bravaro.pushes

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.jalberix.bravaro.App
import app.di.AppComponent
import javax.inject.Inject
import push.PushPresenter
import push.PushView

class FirebasePushService : FirebaseMessagingService(), PushView {

    @Inject lateinit var pushPresenter: PushPresenter

    val component by lazy { createComponent(this) }

    private fun createComponent(service: FirebasePushService): AppComponent {
        return App[service].component().appComponentBuilder().build()
    }

    override fun onCreate() {
        super.onCreate()

        // This must run before attachView and before any callback, since reading the lateinit
        // pushPresenter before injection throws.
        component.inject(this)

        pushPresenter.attachView(this)
    }


    override fun onNewToken(token: String) {
        super.onNewToken(token)

        pushPresenter.sendToken(token)
    }


    override fun onMessageReceived(message: RemoteMessage) {
        pushPresenter.handleMessage(message)
    }


    override fun showNotification(notification: Notification, id: Int) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(id, notification)
    }
}
