/*
 * Builds the app's screens and their collaborators on demand from one LocalComponent, an
 * Application and two optional activity parts set through Builder. Most factories make a fresh
 * object on every call, and small private helpers such as analytics() and getSession() likewise
 * make new use cases each time. Only the lazy fields are shared within one graph: the track,
 * notification template and video repositories, the video token, the preferences and the accounts
 * component. Anything that reads navigator, shareHelper or accounts throws unless the graph was
 * built with the matching part. The inject methods fill fields of objects created elsewhere.
 */
package app.di

import account.AccountStore
import account.AddAccountUseCase
import account.CheckSessionUseCase
import account.LoadAccountTokenUseCase
import account.LoadAccountsUseCase
import account.LoadActiveAccountUseCase
import account.RemoveAccountUseCase
import account.UpdateActiveAccountUseCase
import alarm.AlarmViewModel
import android.app.Application
import android.content.Context
import api.VideoApi
import app.accounts.AccountListViewModel
import app.common.CheckPushesUseCase
import app.di2.ActivityModule
import app.di2.NavigationArgs
import app.events.UnitHistoryPresenter
import app.feedback.GetFeedbackInfoUseCase
import mk.AreNewMonitoringItemsAvailable
import app.interactor.CheckExpiration
import app.interactor.CheckSessionValidity
import app.interactor.ClearSession
import app.interactor.ClearSessionInteractor
import app.interactor.CurrentUnitProvider
import app.interactor.GetAccessibleUnits
import app.interactor.GetAddressForPosition
import app.interactor.GetAppFlag
import app.interactor.GetAppSettingFlag
import app.interactor.GetAppSettingValue
import app.interactor.GetEventsInteractor
import app.interactor.GetItems
import app.interactor.GetItemsInteractor
import app.interactor.GetReportById
import app.interactor.GetSession
import app.interactor.GetSessionFlag
import app.interactor.GetUnitCount
import app.interactor.GetUnitHistory
import app.interactor.GetUnitParametersInteractor
import app.interactor.GetUnitWithState
import app.interactor.GetUnitsWithStates
import app.interactor.GetUserSettings
import app.interactor.ItemStatePolling
import app.interactor.MarkAppFlagTrue
import app.interactor.ObserveCurrentUser
import app.interactor.PostAnalyticsEventInteractor
import app.interactor.SaveBatchInteractor
import app.interactor.SaveSessionTime
import app.interactor.SetAnalyticsPropertyInteractor
import app.interactor.SetSessionIndex
import app.interactor.SettingsChecker
import app.interactor.SyncUnitStates
import app.interactor.TrackScreenView
import app.interactor.UnitInitialization
import app.interactor.UpdateMapLayer
import app.interactor.UnitListUpdateInteractor
import app.interactor.AppSettingsWriter
import wk.GetReportTemplates
import app.interactor.ReviewPromptPolicy
import app.main.MainPresenterImpl
import app.mapsettings.MapSettingsViewModel
import app.monitoring.UnitsMonitoringPresenter
import app.notification.NotificationTemplatesPresenter2
import app.notification.ScreenNoToolbarConfig
import app.notifications.NotificationHistoryPresenter
import app.notifications2.NotificationsPresenter2
import app.onboarding.SensorsOnboardingController
import app.rating.RatePromptChecker
import app.rating.RatePromptTimestamp
import app.rating.SessionReset
import app.rating.VisitCounter
import app.reports.ObjectSelectPresenter
import app.reports.ReportTemplatesPresenter
import app.sensors.HideOnboardingForSensorsInteractor
import app.splash.SplashController
import app.splash.SplashViewModel
import app.track.TrackController
import app.track.TrackSetupViewModel
import app.track.TrackViewModel
import app.track.player.TrackPlayerController
import app.track.player.TrackPlayerViewModel
import app.track2.TrackRepository
import app.tracks.CheckPointUseCase
import app.tracks.GetEventsOnTracksUseCase
import app.tracks.GetTrackUseCase
import app.tracks.GetTracksInfoUseCase
import app.tracks.LoadTrackPointIndexUseCase
import app.tracks.LoadTracks
import app.tracks.TrackDataRepository
import app.ui.AppNavigator
import app.ui.AppUpdatePresenter
import app.ui.MessageFragment
import app.ui.ShareHelper
import app.unitmenu.UnitMenuPresenter
import app.usecase.SearchWelmeRix
import app.video.VideoFilesRepository
import app.video.VideoToken
import app.video.timeline.PlaybackTimelinePresenter
import app.welmerix.WelmeRixPresenterImpl
import appsettings.AppSettingsStore
import appsettings.SettingsLoader
import chat.ChatListener
import chat.ChatStore
import chats.ChatsStore
import com.jalberix.bravaro.presentation.support.views.AddressTextView
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesNavigator
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesPresenter
import com.jalberix.bravaro.presentation.video.pelveto.files.UnitFilesRouter
import com.jalberix.bravaro.presentation.video.pelveto.files.VideoFilesPresenter
import com.jalberix.bravaro.presentation.video.pelveto.files.ViewPortHandler
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamPresenter
import com.jalberix.bravaro.presentation.video.pelveto.livestream.LiveStreamStore
import com.jalberix.bravaro.pushes.FirebasePushService
import com.poweriotsolutions.powernav.R
import contacts.ContactsStore
import controls.ControlStore
import controls.NotificationSettingsStore
import dashboard.GetDashboardGeoFences
import device.DeviceRouter
import device.DeviceStore
import deviceinfo.DeviceInfoProvider
import domain.usecase.CreateNotificationUseCase
import domain.usecase.UpdateNotificationUseCase
import drivers.DriverStore
import events.EventsStore
import expiration.GetLocalExpirationInfoUseCase
import feedback.FeedbackStore
import feedbacknav.FeedbackRouter
import geofence.GeoFenceViewModel
import geofenceselection.GeoFenceSelectionViewModel
import geofences.PlaybackView
import geofences.ZonesStore
import hn.GeofenceGroupsPresenterImpl
import io.MonitoringController
import io.MonitoringPresenter
import layers.LayersStore
import local.LocalComponent
import login.singlelogin.SingleLoginController
import map.MapController
import mapsettings.MapSettingsProvider
import media.DownloadsStore
import mk.AddUnitsIfMonitoringListIsEmpty
import monitoring.MonitoringMapper
import monitoring.MonitoringStore
import notificationlist.NotificationsStore
import notifications.DeleteNotificationTemplatesUseCase
import notifications.EnableNotificationUseCase
import notifications.GetNotificationTemplatesUseCase
import notifications.NotificationTemplateRepository
import notifications.NotificationsRouter
import notifications.type.NotificationEditorDependencies
import onboarding.SensorsOnboardingChecker
import paraminmessage.ParamInMessageViewModel
import paramselection.ParamSelectionViewModel
import pelveto.PelveToPresenterImpl
import pelveto.PelveToStore
import playback.PlaybackRouter
import playback.PlaybackTimelineHandler
import profile.ProfileStore
import push.PushPresenter
import pushnotifications.NotificationsBuilder
import qk.IsMigrationNeededUseCase
import report.ReportExecutionChecker
import reports.ReportsFormatter
import reports.ReportsRouter
import reports.ReportsStore
import reportsettings.ReportSettingsStore
import rk.IsHostingMonitoringMode
import so.UnitMapper
import rk.UpdateSessionItemsUseCase
import sensors.SensorsMapper
import sensorschart.SensorsChartPresenter
import sensorsettings.SensorsSpeedSettings
import server.ServerStore
import speed.SpeedViewModel
import tiles.TileStore
import timezone.TimeZoneHelper
import timezone.TimeZoneStore
import trackdata.TrackStore
import trips.TripsStore
import uistate.UnitCardUiHolder
import unitcard.UnitCardPresenter
import unitcard.UnitCardRenderer
import unitcard.UnitCardState
import unitcard.UnitCardStore
import units.UnitsStore
import unitselection.UnitGroupsViewModel
import unitselection.UnitSelectionPresenter
import unitselection.UnitSelectionRouter
import unitselection.UnitSelectionViewModel
import unitselection.UnitsViewModel
import unitslist.UnitsListProvider
import usecases.LoadPlayback
import usecases.LoadVideoFiles
import usecases.NotificationsUseCase
import userprofile.ProfileProvider
import video.VideoHelper
import videostream.VideoStreamStore
import vk.HidePromoForCard
import vk.IsPromoRequiredForCard
import vk.SkipPromoForCard
import widget.WidgetStore
import zones.ZonesPresenterImpl

/**
 * The app graph of one activity: the real presenters and view models over the data layer (data),
 * with the activity's navigator and share helper (navigationArgs) and its accounts
 * (activityModule). Built without an activity (push service), only what needs neither works.
 */
class AppComponentImpl(
    private val application: Application,
    private val data: LocalComponent,
    private val navigationArgs: NavigationArgs?,
    private val activityModule: ActivityModule?
) : AppComponent {

    /**
     * Collects the optional parts before build. Both stay null unless their setter is called, and
     * a second call replaces the first value.
     */
    class Builder(private val application: Application, private val data: LocalComponent) : AppComponent.AppComponentBuilder {
        private var navigationArgs: NavigationArgs? = null
        private var activityModule: ActivityModule? = null

        /**
         * Returns the builder itself so calls can be chained before build.
         */
        override fun navigationArgs(navigationArgs: NavigationArgs) = apply { this.navigationArgs = navigationArgs }

        override fun activityModule(activityModule: ActivityModule) = apply { this.activityModule = activityModule }

        /**
         * Each build gives a new graph whose lazy instances are not yet created.
         */
        override fun build(): AppComponent = AppComponentImpl(application, data, navigationArgs, activityModule)
    }

    /**
     * A getter, not a stored value, so the null check runs on every access. A graph built without
     * navigationArgs fails with IllegalStateException when a factory reaches for the navigator,
     * not when the graph is built.
     */
    private val navigator: AppNavigator get() = checkNotNull(navigationArgs) { "No activity in this graph" }.navigator
    /**
     * Comes from the same navigationArgs as the navigator (its intent field) and fails the same
     * way when they are absent.
     */
    private val shareHelper: ShareHelper get() = checkNotNull(navigationArgs) { "No activity in this graph" }.intent
    /**
     * Created on first use by the activity module's own provideAppComponent for its activity.
     * Without an activity module, checkNotNull throws IllegalStateException; the lazy keeps no
     * value after a throw, so the next access tries again.
     */
    private val accounts by lazy { checkNotNull(activityModule).let { it.provideAppComponent(it.activity) } }

    /** The flags of the promo and of the sensors onboarding live in the app's own preferences. */
    private val appPreferences by lazy { application.getSharedPreferences("app_pref", Context.MODE_PRIVATE) }
    /**
     * One TrackDataRepository per graph, over the HTTP client, URL helper, session settings and
     * the track DAO. Every track use case built below, for the track, setup and player screens,
     * works on this same instance.
     */
    private val trackRepository by lazy {
        TrackDataRepository(data.httpClient, data.urlHelper, data.sessionSettings, TrackRepository(data.trackDao))
    }
    /**
     * Shared by all notification template use cases, so reading, creating, updating, enabling and
     * deleting go through one repository per graph.
     */
    private val notificationTemplates by lazy { NotificationTemplateRepository(data.notificationApi, data.batchRemote, data.urlHelper) }
    /**
     * One video client per graph, shared by the unit files, live stream and playback timeline
     * paths.
     */
    private val videoApi by lazy { VideoApi(data.httpClient) }
    /**
     * A shared token source built from the session remote and session settings, passed to every
     * video loader here.
     */
    private val videoToken by lazy { VideoToken(data.sessionRemote, data.sessionSettings) }

    // The use cases several screens take.
    private fun analytics() = PostAnalyticsEventInteractor(data.analyticsRepository)
    /**
     * Like analytics() above, these helpers build a new object on each call, so no two callers
     * share an instance obtained through them.
     */
    private fun trackScreen() = TrackScreenView(data.analyticsRepository)
    private fun getSession() = GetSession(data.sessionRepository)
    private fun unitWithState() = GetUnitWithState(data.unitRepository, data.reportRepository, data.sessionRepository)
    private fun syncUnitStates() = SyncUnitStates(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository)
    private fun settingsChecker() = SettingsChecker(data.streamsRepository)
    private fun loadTracks() = LoadTracks(trackRepository, data.reportRepository)
    /**
     * Each editor view model gets its own bundle: template lookup, create and update use cases
     * over the shared template repository, plus a fresh settings checker.
     */
    private fun editorDependencies() = NotificationEditorDependencies(
        application, GetNotificationTemplatesUseCase(data.sessionRepository, notificationTemplates), settingsChecker(),
        CreateNotificationUseCase(data.sessionRepository, notificationTemplates),
        UpdateNotificationUseCase(data.sessionRepository, notificationTemplates)
    )

    // Stores, routers and helpers that nothing reads.
    override fun accountStore() = AccountStore()
    override fun deviceStore() = DeviceStore()
    override fun driverStore() = DriverStore()
    override fun contactsStore() = ContactsStore()
    override fun chatStore() = ChatStore()
    override fun chatsStore() = ChatsStore()
    override fun serverStore() = ServerStore()
    override fun unitsStore() = UnitsStore()
    override fun unitCardStore() = UnitCardStore()
    override fun profileStore() = ProfileStore()
    override fun feedbackStore() = FeedbackStore()
    override fun eventsStore() = EventsStore()
    override fun controlStore() = ControlStore()
    override fun tileStore() = TileStore()
    override fun downloadsStore() = DownloadsStore()
    override fun videoHelper() = VideoHelper()
    override fun pelveToStore() = PelveToStore()
    override fun liveStreamStore() = LiveStreamStore()
    /**
     * Unlike its neighbours, which construct a new object per call, this and preferencesStore hand
     * back the data layer's existing instances.
     */
    override fun settingsStore() = data.settingsStore
    override fun appSettingsStore() = AppSettingsStore()
    override fun preferencesStore() = data.preferencesStore
    override fun reportSettingsStore() = ReportSettingsStore()
    override fun monitoringStore() = MonitoringStore()
    override fun layersStore() = LayersStore()
    override fun timeZoneStore() = TimeZoneStore()
    override fun tripsStore() = TripsStore()
    override fun trackStore() = TrackStore()
    override fun widgetStore() = WidgetStore()
    override fun sensorsChartPresenter() = SensorsChartPresenter()
    override fun deviceRouter() = DeviceRouter()
    override fun reportsRouter() = ReportsRouter()
    override fun unitSelectionRouter() = UnitSelectionRouter()
    override fun notificationsRouter() = NotificationsRouter()
    override fun feedbackRouter() = FeedbackRouter()
    override fun playbackRouter() = PlaybackRouter()
    override fun mapController() = MapController()
    /**
     * Reads the current unit from the session repository at call time and maps it into the state
     * the holder is built with.
     */
    override fun getUnitCardUiHolder() = UnitCardUiHolder(UnitCardState(UnitMapper.toPlaybackUnit(data.sessionRepository.getCurrentUnit())))
    override fun getNotificationsUseCase() = NotificationsUseCase()
    override fun getUnitCardRenderer() = UnitCardRenderer()
    override fun getReportsFormatter() = ReportsFormatter()
    override fun getNotificationsBuilder() = NotificationsBuilder()
    override fun getMonitoringMapper() = MonitoringMapper()
    override fun getUnitSelectionPresenter() = UnitSelectionPresenter()
    override fun getReportsStore() = ReportsStore()
    override fun getTimeZoneHelper() = TimeZoneHelper()
    override fun getDeviceInfoProvider() = DeviceInfoProvider()
    override fun getNotificationsStore() = NotificationsStore()

    /**
     * Both this and unitFilesRouter return the activity's navigator, so they throw in a graph
     * built without navigationArgs.
     */
    override fun appNavigator(): AppNavigator = navigator
    /**
     * The same navigator object serves as the unit files router; the declared return type requires
     * AppNavigator to be a UnitFilesRouter.
     */
    override fun unitFilesRouter(): UnitFilesRouter = navigator

    /**
     * Needs no activity part: every argument comes from the data layer or is built over it, so
     * this works in any graph.
     */
    override fun mainPresenter() = MainPresenterImpl(
        data.sessionRepository, CheckExpiration(data.expirationRepository), RatePromptChecker(data.sessionRepository),
        RatePromptTimestamp(data.sessionRepository), SessionReset(data.sessionRepository), VisitCounter(data.sessionRepository), analytics(),
        data.messageRepository
    )

    /**
     * Loads video files through a repository over the shared video API and token; the navigator
     * argument makes this factory need navigationArgs.
     */
    override fun unitFilesPresenter() = UnitFilesPresenter(
        LoadVideoFiles(VideoFilesRepository(videoApi, data.urlHelper), videoToken), getSession(), navigator
    )

    /** Nothing asks for it, and the program holds no implementation of it. */
    override fun getUnitFilesNavigator(): UnitFilesNavigator =
        throw UnsupportedOperationException("The program has no UnitFilesNavigator")

    /**
     * Built only from data layer parts, so it needs no activity.
     */
    override fun reportTemplatesPresenter() = ReportTemplatesPresenter(GetReportTemplates(data.reportRepository), analytics(), data.viewSubscriber)

    /**
     * Four of its use cases share the notificationTemplates repository. ViewPortHandler is written
     * with its package because the imported name refers to the video files type that an inject
     * method takes.
     */
    override fun notificationTemplatesPresenter() = NotificationTemplatesPresenter2(
        navigator, analytics(), data.viewSubscriber, GetNotificationTemplatesUseCase(data.sessionRepository, notificationTemplates),
        EnableNotificationUseCase(data.sessionRepository, notificationTemplates), geofences.ViewPortHandler(data.geoFenceRepository),
        GetAppFlag(data.streamsRepository), DeleteNotificationTemplatesUseCase(data.sessionRepository, notificationTemplates),
        PlaybackView(data.geoFenceRepository)
    )

    /**
     * ItemStatePolling is built over the group repository here and again for the units monitoring
     * presenter, as separate instances.
     */
    override fun zonesPresenter() = ZonesPresenterImpl(
        GetDashboardGeoFences(data.geoFenceRepository, data.unitRepository), navigator, data.viewSubscriber, analytics(),
        ItemStatePolling(data.groupRepository)
    )

    /**
     * Gets the geofence API directly, together with session settings and the URL helper, with no
     * use case in between.
     */
    override fun geofenceGroupsPresenter() = GeofenceGroupsPresenterImpl(data.geoFenceApi, data.sessionSettings, data.urlHelper)

    /**
     * The review prompt policy and the settings writer both wrap data.settingsStore.
     */
    override fun appUpdatePresenter() = AppUpdatePresenter(
        data.eventObservable, data.viewSubscriber, GetUserSettings(data.sessionRepository), ReviewPromptPolicy(data.settingsStore),
        AppSettingsWriter(data.settingsStore), analytics()
    )

    /**
     * The map layer updater is built over both the streams and the analytics repositories.
     */
    override fun mapSettingsViewModel() = MapSettingsViewModel(
        application, GetUserSettings(data.sessionRepository), UpdateMapLayer(data.streamsRepository, data.analyticsRepository),
        analytics(), GetItemsInteractor(data.unitRepository), data.sessionRepository
    )

    /**
     * Supplies a WelmeRixPresenterImpl for this slot. Its search use case runs over the unit
     * repository, and its screen tracker and property setter over the analytics repository; the
     * navigator argument makes it need navigationArgs.
     */
    override fun pelveToUnitsPresenter() = WelmeRixPresenterImpl(
        SearchWelmeRix(data.unitRepository), data.viewSubscriber, navigator, trackScreen(), analytics(),
        SetAnalyticsPropertyInteractor(data.analyticsRepository), data.sessionRepository
    )

    /**
     * Gets its own SyncUnitStates instance, separate from the one the units monitoring presenter
     * receives.
     */
    override fun monitoringPresenter() = MonitoringPresenter(syncUnitStates(), data.sessionRepository, data.viewSubscriber)

    override fun unitCardPresenter() = UnitCardPresenter(
        GetAddressForPosition(data.addressRepository, data.geoFenceRepository, data.unitRepository, data.sessionRepository),
        data.sessionRepository
    )

    override fun objectSelectPresenter() = ObjectSelectPresenter(data.unitRepository, data.geoFenceRepository, analytics())

    /**
     * Needs navigationArgs for the navigator it receives.
     */
    override fun videoFilesPresenter() = VideoFilesPresenter(
        data.streamsRepository, data.unitRepository, data.sessionRepository, navigator, analytics()
    )

    override fun presenter() = PelveToPresenterImpl(data.streamsRepository)

    override fun notificationHistoryPresenter() = NotificationHistoryPresenter(data.notificationRepository, data.sessionRepository)

    override fun screenConfig() = ScreenNoToolbarConfig()

    /**
     * GetAccessibleUnits is built over the same four repositories here and for the track setup
     * view model, as separate instances.
     */
    override fun unitSelectionViewModel() = UnitSelectionViewModel(
        GetAccessibleUnits(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository), analytics()
    )

    /**
     * A property with a getter, so each read builds a new presenter with new use cases;
     * CheckPushesUseCase gets the shared template repository.
     */
    override val notificationsPresenter
        get() = NotificationsPresenter2(
            data.sessionRepository, analytics(), data.viewSubscriber, GetAppFlag(data.streamsRepository),
            CheckPushesUseCase(data.sessionRepository, notificationTemplates), settingsChecker(),
            CreateNotificationUseCase(data.sessionRepository, notificationTemplates), trackScreen()
        )

    /**
     * Each read makes a new view model with a fresh editorDependencies bundle, and the same holds
     * for the three editor view models that follow.
     */
    override val alarmViewModel get() = AlarmViewModel(editorDependencies())
    override val geoFenceViewModel get() = GeoFenceViewModel(editorDependencies())
    override val paramInMessageViewModel get() = ParamInMessageViewModel(editorDependencies())
    override val speedViewModel get() = SpeedViewModel(editorDependencies())
    override val unitsViewModel get() = UnitsViewModel(GetItems(data.unitRepository), analytics())
    /**
     * Both arguments wrap the geofence repository, as they do in the notification templates
     * presenter.
     */
    override val geoFenceSelectionViewModel
        get() = GeoFenceSelectionViewModel(geofences.ViewPortHandler(data.geoFenceRepository), PlaybackView(data.geoFenceRepository))
    override val paramSelectionViewModel get() = ParamSelectionViewModel(GetUnitParametersInteractor(data.unitRepository, data.sessionRepository))

    /**
     * Returns a UnitMenuPresenter. It needs navigationArgs for both the share helper and the
     * navigator, and nothing from the activity module. Its sensors onboarding checker is built
     * over the same app_pref preferences as the hide interactor set in
     * inject(sensorsOnboardingController).
     */
    override fun getUnitMenuPresenterHolder() = UnitMenuPresenter(
        GetUnitsWithStates(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository),
        data.viewSubscriber, unitWithState(), shareHelper, analytics(), GetSessionFlag(data.sessionRepository),
        SetSessionIndex(data.sessionRepository), navigator, ReportExecutionChecker(data.reportRepository), trackScreen(),
        UnitInitialization(data.unitRepository), VisitCounter(data.sessionRepository), SessionReset(data.sessionRepository),
        RatePromptTimestamp(data.sessionRepository), RatePromptChecker(data.sessionRepository),
        GetFeedbackInfoUseCase(data.sessionRepository), SensorsOnboardingChecker(appPreferences), data.sessionRepository
    )

    /**
     * Six account use cases and the logout use case all take the same lazily built accounts
     * object, so this needs activityModule as well as navigationArgs; the first such call creates
     * the accounts component.
     */
    override fun getAccountListViewModel() = AccountListViewModel(
        application, ObserveCurrentUser(data.sessionRepository), AddAccountUseCase(accounts), LoadAccountsUseCase(accounts),
        LoadActiveAccountUseCase(accounts), LoadAccountTokenUseCase(accounts), UpdateActiveAccountUseCase(accounts),
        RemoveAccountUseCase(accounts), data.loginUseCase(), data.loginWithAuthHashUseCase(), data.logoutUseCase(accounts),
        SaveBatchInteractor(data.sessionRepository, data.unitGroupRepository, data.analyticsRepository),
        GetLocalExpirationInfoUseCase(data.sessionSettings), analytics(), GetAppSettingFlag(data.streamsRepository), navigator
    )

    override fun getUnitGroupsViewModel() = UnitGroupsViewModel(GetUnitCount(data.unitRepository), analytics())

    /**
     * loadTracks() gives this view model a new LoadTracks, but it and GetTracksInfoUseCase both
     * sit on the graph's single trackRepository.
     */
    override fun getTrackViewModel() = TrackViewModel(
        application, getSession(), data.sessionRepository, loadTracks(), GetTracksInfoUseCase(trackRepository), analytics()
    )

    /**
     * Shares trackRepository with the track and player view models through its LoadTracks and
     * GetTracksInfoUseCase. It takes no navigator, so it works without activity parts.
     */
    override fun getTrackSetupViewModel() = TrackSetupViewModel(
        application, getSession(), settingsChecker(), analytics(), data.sessionRepository,
        GetAccessibleUnits(data.unitRepository, data.objectRepository, data.reportRepository, data.sessionRepository),
        loadTracks(), GetTracksInfoUseCase(trackRepository), unitWithState(), data.eventObservable,
        GetFeedbackInfoUseCase(data.sessionRepository)
    )

    /**
     * Takes only data layer parts, so it needs no activity.
     */
    override fun getUnitHistoryPresenter() = UnitHistoryPresenter(
        GetUnitHistory(data.unitEventRepository, data.unitRepository), GetEventsInteractor(data.positionRepository),
        getSession(), GetReportById(data.reportRepository), analytics(), data.viewSubscriber
    )

    /**
     * unitListUpdate() is called twice, so the interactor wrapped by
     * AddUnitsIfMonitoringListIsEmpty and the one passed directly are separate instances. The
     * three promo use cases share the app_pref preferences, and the navigator and share helper
     * make this need navigationArgs.
     */
    override fun getUnitsMonitoringPresenter() = UnitsMonitoringPresenter(
        syncUnitStates(), UpdateSessionItemsUseCase(data.groupRepository), AreNewMonitoringItemsAvailable(), data.viewSubscriber,
        data.unitRepository, navigator, shareHelper, ItemStatePolling(data.groupRepository), analytics(),
        ReportExecutionChecker(data.reportRepository), CheckSessionValidity(data.sessionRepository, data.unitRepository),
        ClearSessionInteractor(data.sessionRepository), ClearSession(data.sessionRepository),
        AddUnitsIfMonitoringListIsEmpty(data.unitRepository, unitListUpdate()), IsHostingMonitoringMode(data.sessionRepository),
        unitListUpdate(),
        data.sessionRepository,
        IsPromoRequiredForCard(appPreferences), HidePromoForCard(appPreferences), SkipPromoForCard(appPreferences)
    )

    /**
     * Builds a new interactor per call over the unit, unit group, group, session and analytics
     * repositories.
     */
    private fun unitListUpdate() =
        UnitListUpdateInteractor(data.unitRepository, data.unitGroupRepository, data.groupRepository, data.sessionRepository, data.analyticsRepository)

    /**
     * Needs no activity: it takes the shared video API and token directly.
     */
    override fun getLiveStreamPresenter() = LiveStreamPresenter(videoApi, data.urlHelper, videoToken, data.streamsRepository)

    /**
     * LoadPlayback uses the same shared video API and token as the live stream presenter and also
     * receives the event observable; the navigator makes this need navigationArgs.
     */
    override fun getPlaybackTimelinePresenter() = PlaybackTimelinePresenter(
        data.viewSubscriber, navigator, getSession(), LoadPlayback(videoApi, data.urlHelper, videoToken, data.eventObservable),
        CurrentUnitProvider(data.sessionRepository), data.sessionRepository, analytics()
    )

    /**
     * Sets a new SplashViewModel on each call, replacing any earlier one. It needs both
     * navigationArgs and activityModule, and its SaveBatchInteractor is built the same way as for
     * the account list.
     */
    override fun inject(splashController: SplashController) {
        splashController.splashViewModel = SplashViewModel(
            application, data.loginUseCase(), data.loginWithAuthHashUseCase(), data.logoutUseCase(accounts),
            LoadAccountTokenUseCase(accounts), LoadAccountsUseCase(accounts), LoadActiveAccountUseCase(accounts),
            GetAppSettingFlag(data.streamsRepository), GetAppSettingValue(data.settingsStore), MarkAppFlagTrue(data.settingsStore),
            CheckSessionUseCase(data.sessionRemote, data.sessionRepository), IsMigrationNeededUseCase(),
            SaveBatchInteractor(data.sessionRepository, data.unitGroupRepository, data.analyticsRepository), navigator, analytics()
        )
    }

    /**
     * Fills the field with a SaveSessionTime over the session repository; needs no activity parts.
     */
    override fun inject(activity: MessageFragment) {
        activity.setDateOfLocalExpirationAlertShown = SaveSessionTime(data.sessionRepository)
    }

    /**
     * The player's view model gets five track use cases, all over the graph's single
     * trackRepository, so the player works on the same repository as the track and setup screens.
     * The navigator assignment below needs navigationArgs.
     */
    override fun inject(trackPlayerController: TrackPlayerController) {
        trackPlayerController.viewModel = TrackPlayerViewModel(
            application, analytics(), GetEventsOnTracksUseCase(trackRepository), GetTracksInfoUseCase(trackRepository),
            unitWithState(), CheckPointUseCase(trackRepository), GetTrackUseCase(trackRepository),
            LoadTrackPointIndexUseCase(trackRepository), GetReportById(data.reportRepository), data.sessionRepository
        )
        // The remaining fields are set after the view model, each analytics use case as a new
        // instance.
        trackPlayerController.subscriber = data.viewSubscriber
        trackPlayerController.appNavigator = navigator
        trackPlayerController.analyticsPostEvent = analytics()
        trackPlayerController.analyticsTrackScreen = trackScreen()
    }

    /**
     * Needs no activity parts: only the session repository and two analytics use cases.
     */
    override fun inject(trackController: TrackController) {
        trackController.sessionRepository = data.sessionRepository
        trackController.analyticsTrackScreen = trackScreen()
        trackController.analyticsTracker = analytics()
    }

    /**
     * The hide interactor is built over the app_pref preferences, the same ones the unit menu's
     * onboarding checker is given.
     */
    override fun inject(sensorsOnboardingController: SensorsOnboardingController) {
        sensorsOnboardingController.analyticsPostEvent = analytics()
        sensorsOnboardingController.hideOnboardingForSensors = HideOnboardingForSensorsInteractor(appPreferences)
    }

    /**
     * Uses only the application and the data layer, so it can fill the push service from a graph
     * built without navigationArgs or activityModule. It takes data.appPreferences rather than the
     * app_pref field above.
     */
    override fun inject(service: FirebasePushService) {
        service.pushPresenter = PushPresenter(application, data.appPreferences, data.sessionSettings, data.notificationApi, data.notificationRepository)
    }

    /**
     * Sets two repositories straight from the data layer.
     */
    override fun inject(mapSettingsProvider: MapSettingsProvider) {
        mapSettingsProvider.sessionRepository = data.sessionRepository
        mapSettingsProvider.geoFenceRepository = data.geoFenceRepository
    }

    // Targets with nothing to fill: the monitoring screen takes its presenter from the graph, and
    // the others are empty types or interfaces.
    override fun inject(monitoringController: MonitoringController) = Unit
    override fun inject(viewPortHandler: ViewPortHandler) = Unit
    override fun inject(singleLoginController: SingleLoginController) = Unit
    override fun inject(sensorsSpeedSettings: SensorsSpeedSettings) = Unit
    override fun inject(profileProvider: ProfileProvider) = Unit
    override fun inject(unitsListProvider: UnitsListProvider) = Unit
    override fun inject(chatListener: ChatListener) = Unit
    override fun inject(sensorsMapper: SensorsMapper) = Unit
    override fun inject(zonesStore: ZonesStore) = Unit
    override fun inject(playbackTimelineHandler: PlaybackTimelineHandler) = Unit
    override fun inject(notificationSettingsStore: NotificationSettingsStore) = Unit
    override fun inject(videoStreamStore: VideoStreamStore) = Unit
    override fun inject(settingsLoader: SettingsLoader) = Unit
    override fun inject(addressTextView: AddressTextView) = Unit
}
