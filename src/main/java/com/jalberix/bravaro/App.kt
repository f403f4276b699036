package com.jalberix.bravaro

import android.app.Application
import android.content.Context
import app.AppContext
import app.di.ActivityComponent
import app.di.AppComponent
import app.di.AppComponentImpl
import app.di.ComponentHolder
import app.di.StreamingComponent
import events.AccountBadgeEvent
import imageloader.ImageLoaderModule
import local.LocalComponent
import push.PushPresenter
import ui.AppFeatureFlags

/**
 * The application: it holds the data layer (built on first use) and hands out the builders of
 * the app graph. The server address is a setting: the system property SERVER_URL when it is set,
 * else the one the app is configured with.
 */
class App : Application(), ComponentHolder {

    val data: LocalComponent by lazy { LocalComponent(this, System.getProperty(SERVER_URL)).also(::sendPushTokenAfterLogin) }

    override fun onCreate() {
        super.onCreate()
        AppContext.instance = this
        // The app's version is the one its package declares (the manifest's versionName).
        packageManager.getPackageInfo(packageName, 0).versionName?.let { AppFeatureFlags.versionNumber = it }
    }

    fun component(): ComponentHolder = this

    override fun appComponentBuilder(): AppComponent.AppComponentBuilder = AppComponentImpl.Builder(this, data)

    override fun activityComponentBuilder() = object : ActivityComponent.ActivityComponentBuilder {}

    override fun streamingComponentBuilder() = object : StreamingComponent.StreamingComponentBuilder {
        override fun build(): StreamingComponent = streamingComponent
    }

    override fun imageLoaderModule() = ImageLoaderModule()

    /** A push token kept while no one was logged in goes to the server once a login has loaded the session. */
    private fun sendPushTokenAfterLogin(data: LocalComponent) {
        val push = PushPresenter(this, data.appPreferences, data.sessionSettings, data.notificationApi, data.notificationRepository)
        data.viewSubscriber.subscribe(AccountBadgeEvent.SESSION_RESTORED) { push.sendStoredToken() }
    }

    /** Its injection targets are empty types: there is nothing to fill. */
    private val streamingComponent = object : StreamingComponent {
        override fun inject(monitoringCardHolder: unitsmonitoring.MonitoringCardHolder) = Unit
        override fun inject(unitCardListener: unitcard.UnitCardListener) = Unit
        override fun inject(liveStreamListener: media.LiveStreamListener) = Unit
        override fun inject(pelveToController: usecases.UnitVideoController) = Unit
        override fun inject(streamingView: com.jalberix.bravaro.presentation.support.views.video.streaming.StreamingView) = Unit
        override fun inject(streamingViewFullScreen: com.jalberix.bravaro.presentation.support.views.video.streaming.StreamingViewFullScreen) = Unit
    }

    companion object {
        /** The system property that points the app at a server (e.g. the stand-in). */
        const val SERVER_URL = "bravaro.server.url"

        operator fun get(context: Context): App = context.applicationContext as App
    }
}
