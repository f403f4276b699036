/*
 * Declares the application-level object graph as an interface. Accessor methods and read-only
 * properties hand out stores, routers, presenters, view models, controllers, helpers and
 * formatters. The overloaded inject methods accept objects that were built elsewhere, such as
 * controllers, views, providers and a push service. A nested builder collects NavigationArgs and
 * an ActivityModule through chained setters, and build returns the component. Only the contract is
 * declared here, so whether an accessor returns a shared instance or a new one on each call is
 * left to the implementation.
 */
package app.di

import account.AccountStore
import alarm.AlarmViewModel
import app.notification.ScreenNoToolbarConfig
import app.notifications.NotificationsContract.NotificationFilterPresenter
import app.notifications2.NotificationsPresenter
import app.reports.ObjectSelectPresenter
import com.jalberix.bravaro.presentation.video.pelveto.files.VideoFilesPresenter
import com.jalberix.bravaro.pushes.FirebasePushService
import geofence.GeoFenceViewModel
import geofenceselection.GeoFenceSelectionViewModel
import io.MonitoringPresenter
import paraminmessage.ParamInMessageViewModel
import paramselection.ParamSelectionViewModel
import pelveto.PelveToPresenter
import speed.SpeedViewModel
import unitcard.UnitCardPresenter
import unitselection.UnitSelectionViewModel
import unitselection.UnitsViewModel
import app.accounts.AccountListViewModel
import appsettings.AppSettingsStore
import appsettings.SettingsLoader
import chat.ChatListener
import chat.ChatStore
import chats.ChatsStore
import com.jalberix.bravaro.presentation.support.views.AddressTextView
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesNavigator
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesPresenter
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesRouter
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamPresenter
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamStore
import app.ui.AppNavigator
import app.ui.AppUpdatePresenter
import app.ui.MessageFragment
import contacts.ContactsStore
import controls.ControlStore
import controls.NotificationSettingsStore
import device.DeviceRouter
import device.DeviceStore
import deviceinfo.DeviceInfoProvider
import drivers.DriverStore
import events.EventsStore
import feedback.FeedbackStore
import feedbacknav.FeedbackRouter
import geofences.ZonesStore
import hn.GeofenceGroupsPresenter
import layers.LayersStore
import login.singlelogin.SingleLoginController
import app.main.MainPresenter
import map.MapController
import mapsettings.MapSettingsProvider
import app.mapsettings.MapSettingsViewModel
import media.DownloadsStore
import io.MonitoringController
import monitoring.MonitoringMapper
import monitoring.MonitoringStore
import app.di2.ActivityModule
import app.di2.NavigationArgs
import notificationlist.NotificationsStore
import notifications.NotificationsRouter
import app.notification.NotificationTemplatesPresenter
import app.onboarding.SensorsOnboardingController
import playback.PlaybackRouter
import playback.PlaybackTimelineHandler
import app.video.timeline.PlaybackTimelinePresenter
import app.track.player.TrackPlayerController
import com.jalberix.bravaro.local.preferences.PreferencesStore
import profile.ProfileStore
import pushnotifications.NotificationsBuilder
import app.reports.ReportTemplatesPresenter
import reports.ReportsFormatter
import reports.ReportsRouter
import reports.ReportsStore
import reportsettings.ReportSettingsStore
import sensors.SensorsMapper
import sensorschart.SensorsChartPresenter
import sensorsettings.SensorsSpeedSettings
import server.ServerStore
import app.repository.SettingsStore
import app.splash.SplashController
import tiles.TileStore
import timezone.TimeZoneHelper
import timezone.TimeZoneStore
import app.track.TrackController
import app.track.TrackSetupViewModel
import app.track.TrackViewModel
import trackdata.TrackStore
import trips.TripsStore
import unitcard.UnitCardRenderer
import unitcard.UnitCardStore
import uistate.UnitCardUiHolder
import app.events.UnitHistoryPresenter
import app.unitmenu.UnitMenuPresenter
import units.UnitsStore
import unitselection.UnitGroupsViewModel
import unitselection.UnitSelectionPresenter
import unitselection.UnitSelectionRouter
import unitslist.UnitsListProvider
import app.monitoring.UnitsMonitoringPresenter
import pelveto.PelveToStore
import usecases.NotificationsUseCase
import userprofile.ProfileProvider
import video.VideoHelper
import videostream.VideoStreamStore
import app.welmerix.WelmeRixPresenterImpl
import com.jalberix.bravaro.presentation.video.pelveto.files.ViewPortHandler
import widget.WidgetStore
import zones.ZonesPresenterImpl

interface AppComponent {

    /**
     * Store and helper accessors: each is a no-argument method named after its return type in
     * lower camel case, so the method for a type can be found from the type's name alone;
     * sensorsChartPresenter sits in this group although it returns a presenter.
     */
    fun accountStore(): AccountStore
    fun deviceStore(): DeviceStore
    fun driverStore(): DriverStore
    fun contactsStore(): ContactsStore
    fun chatStore(): ChatStore
    fun chatsStore(): ChatsStore
    fun serverStore(): ServerStore
    fun unitsStore(): UnitsStore
    fun unitCardStore(): UnitCardStore
    fun profileStore(): ProfileStore
    fun feedbackStore(): FeedbackStore
    fun eventsStore(): EventsStore
    fun controlStore(): ControlStore
    fun tileStore(): TileStore
    fun downloadsStore(): DownloadsStore
    fun videoHelper(): VideoHelper
    fun pelveToStore(): PelveToStore
    fun liveStreamStore(): LiveStreamStore
    fun settingsStore(): SettingsStore
    fun appSettingsStore(): AppSettingsStore
    fun preferencesStore(): PreferencesStore
    fun reportSettingsStore(): ReportSettingsStore
    fun monitoringStore(): MonitoringStore
    fun layersStore(): LayersStore
    fun timeZoneStore(): TimeZoneStore
    fun tripsStore(): TripsStore
    fun trackStore(): TrackStore
    fun widgetStore(): WidgetStore
    fun sensorsChartPresenter(): SensorsChartPresenter

    /**
     * Navigation accessors: AppNavigator plus seven feature routers. Nothing in the interface says
     * whether repeated calls return the same router, so callers should not rely on identity
     * between calls.
     */
    fun appNavigator(): AppNavigator
    fun deviceRouter(): DeviceRouter
    fun reportsRouter(): ReportsRouter
    fun unitSelectionRouter(): UnitSelectionRouter
    fun notificationsRouter(): NotificationsRouter
    fun unitFilesRouter(): UnitFilesRouter
    fun feedbackRouter(): FeedbackRouter
    fun playbackRouter(): PlaybackRouter

    /**
     * Several names here differ from their return types: pelveToUnitsPresenter gives
     * WelmeRixPresenterImpl, presenter gives PelveToPresenter and notificationHistoryPresenter
     * gives NotificationFilterPresenter. Search by type when tracing a caller. zonesPresenter
     * exposes the concrete ZonesPresenterImpl rather than an interface.
     */
    fun mainPresenter(): MainPresenter
    fun unitFilesPresenter(): UnitFilesPresenter
    fun reportTemplatesPresenter(): ReportTemplatesPresenter
    fun notificationTemplatesPresenter(): NotificationTemplatesPresenter
    fun zonesPresenter(): ZonesPresenterImpl
    fun geofenceGroupsPresenter(): GeofenceGroupsPresenter
    fun appUpdatePresenter(): AppUpdatePresenter
    fun mapController(): MapController
    fun mapSettingsViewModel(): MapSettingsViewModel
    fun pelveToUnitsPresenter(): WelmeRixPresenterImpl
    fun monitoringPresenter(): MonitoringPresenter
    fun unitCardPresenter(): UnitCardPresenter
    fun objectSelectPresenter(): ObjectSelectPresenter
    fun videoFilesPresenter(): VideoFilesPresenter
    fun presenter(): PelveToPresenter
    fun notificationHistoryPresenter(): NotificationFilterPresenter
    fun screenConfig(): ScreenNoToolbarConfig
    fun unitSelectionViewModel(): UnitSelectionViewModel
    /**
     * A property on an interface is a getter, so the implementation decides whether each read
     * returns the same presenter or a fresh one.
     */
    val notificationsPresenter: NotificationsPresenter

    /**
     * The notification flow's view models: each read gives a new instance, since the flow owns
     * and clears its view model store.
     */
    val alarmViewModel: AlarmViewModel
    val geoFenceViewModel: GeoFenceViewModel
    val paramInMessageViewModel: ParamInMessageViewModel
    val speedViewModel: SpeedViewModel
    val unitsViewModel: UnitsViewModel
    val geoFenceSelectionViewModel: GeoFenceSelectionViewModel
    val paramSelectionViewModel: ParamSelectionViewModel

    /**
     * Member-injection entry points: each takes an object its caller already constructed and
     * returns Unit, so these types are passed in rather than handed out. The overload is chosen by
     * the static type of the argument at the call site; an object passed under a supertype that
     * matches no overload will not compile.
     */
    fun inject(viewPortHandler: ViewPortHandler)
    fun inject(monitoringController: MonitoringController)
    fun inject(singleLoginController: SingleLoginController)
    fun inject(splashController: SplashController)

    fun inject(activity: MessageFragment)

    fun inject(mapSettingsProvider: MapSettingsProvider)
    fun inject(sensorsSpeedSettings: SensorsSpeedSettings)
    fun inject(profileProvider: ProfileProvider)
    fun inject(unitsListProvider: UnitsListProvider)
    fun inject(chatListener: ChatListener)
    fun inject(trackPlayerController: TrackPlayerController)
    fun inject(trackController: TrackController)
    fun inject(sensorsMapper: SensorsMapper)
    fun inject(sensorsOnboardingController: SensorsOnboardingController)
    fun inject(zonesStore: ZonesStore)
    fun inject(playbackTimelineHandler: PlaybackTimelineHandler)
    fun inject(notificationSettingsStore: NotificationSettingsStore)
    fun inject(videoStreamStore: VideoStreamStore)
    fun inject(settingsLoader: SettingsLoader)
    fun inject(addressTextView: AddressTextView)
    fun inject(service: FirebasePushService)

    /**
     * These get-prefixed accessors are ordinary functions in a Kotlin interface, so Kotlin callers
     * invoke them with parentheses; no property syntax is synthesized for them.
     * getUnitMenuPresenterHolder returns UnitMenuPresenter itself, not a holder type.
     */
    fun getUnitCardUiHolder(): UnitCardUiHolder

    fun getUnitMenuPresenterHolder(): UnitMenuPresenter
    fun getAccountListViewModel(): AccountListViewModel
    fun getUnitGroupsViewModel(): UnitGroupsViewModel
    fun getTrackViewModel(): TrackViewModel
    fun getTrackSetupViewModel(): TrackSetupViewModel
    fun getUnitHistoryPresenter(): UnitHistoryPresenter

    fun getNotificationsUseCase(): NotificationsUseCase

    fun getUnitCardRenderer(): UnitCardRenderer
    fun getUnitsMonitoringPresenter(): UnitsMonitoringPresenter
    fun getReportsFormatter(): ReportsFormatter
    fun getUnitFilesNavigator(): UnitFilesNavigator
    fun getNotificationsBuilder(): NotificationsBuilder
    fun getMonitoringMapper(): MonitoringMapper
    fun getLiveStreamPresenter(): LiveStreamPresenter
    fun getPlaybackTimelinePresenter(): PlaybackTimelinePresenter
    fun getUnitSelectionPresenter(): UnitSelectionPresenter

    fun getReportsStore(): ReportsStore
    fun getTimeZoneHelper(): TimeZoneHelper
    fun getDeviceInfoProvider(): DeviceInfoProvider
    fun getNotificationsStore(): NotificationsStore

    /**
     * Each setter returns the builder so the calls chain, for example
     * builder.navigationArgs(args).activityModule(module).build().
     */
    interface AppComponentBuilder {

        fun navigationArgs(navigationArgs: NavigationArgs): AppComponentBuilder

        fun activityModule(activityModule: ActivityModule): AppComponentBuilder

        /**
         * Produces the component from whatever the two setters supplied.
         */
        fun build(): AppComponent
    }
}
