/*
 * Builds the app's whole data layer when constructed: storage, one HTTP client shared by every
 * API, the repositories and the event bus. Kotlin runs the init block and property initializers in
 * the order they are written, and each value here uses only values above it, so reordering the
 * declarations can break construction. Every object is made once per LocalComponent and shared by
 * whatever reads it. The account and login functions, by contrast, build a new object on each
 * call.
 */
package local

import account.AccountDataRepository
import account.LoginUseCase
import account.LoginWithAuthHashUseCase
import account.LogoutUseCase
import android.app.Activity
import android.content.Context
import api.HttpClient
import app.analytics.CompositeAnalytics
import app.analytics.TrackerAnalyticsRepository
import app.bravaro.api.ItemApi
import app.bravaro.api.ItemApiImpl
import app.datasync.RemoteUnitsRepository
import app.datasync.SyncState
import app.datasync.UnitsSyncRepository
import app.expiration.AccountExpirationRemote
import app.expiration.ExpirationRepositoryImpl
import app.geofences.GeoFenceApi
import app.geofences.GeoFenceApiImpl
import app.geofences.GeoFenceRepositoryImpl
import app.gis.GeocoderAddressRepository
import app.history.UnitHistoryRepository
import app.history.UnitPositionsRepository
import app.item.ItemLocal
import app.item.ItemRemote
import app.item.ItemRepository
import app.item.ItemStateRepository
import app.item.ReportTemplatesRepository
import app.item.UnitCommandsRepository
import app.location.DeviceLocationRepository
import app.repository.AccountRepository
import app.repository.AddressRepository
import app.repository.AnalyticsRepository
import app.repository.ConfigRepository
import app.repository.DriverRepository
import app.repository.ExpirationRepository
import app.repository.GeoFenceRepository
import app.repository.GroupRepository
import app.repository.LocaleRepository
import app.repository.LocationRepository
import app.repository.MessageRepository
import app.repository.MilaRiaRepository
import app.repository.NotificationRepository
import app.repository.ObjectRepository
import app.repository.PositionRepository
import app.repository.ReportRepository
import app.repository.SessionRepository
import app.repository.SettingsStore
import app.repository.StreamsRepository
import app.repository.SyncStatus
import app.repository.UnitEventRepository
import app.repository.UnitGroupRepository
import app.repository.UnitRepository
import app.session.SessionApiClient
import app.session2.SessionDataRepository
import app.settings.SessionSettings
import app.settings2.AppSettingsAdapter
import app.settings2.AppSettingsLocal
import app.settings2.ConfigStore
import app.settings2.ResourceLocales
import app.settings2.StreamsSettingsRepository
import app.track2.TrackDao
import app.unit.sync.UnitStoreImpl
import com.jalberix.bravaro.local.database.AppDatabase
import com.jalberix.bravaro.local.preferences.AppPreferences
import com.jalberix.bravaro.local.preferences.PreferencesStore
import com.jalberix.bravaro.remote.api.notifications.NotificationApi
import com.jalberix.bravaro.remote.api.notifications.NotificationApiImpl
import com.jalberix.bravaro.remote.item.ItemRemoteRepository
import driver.DriverAssignmentRepository
import driver.DriverBindingRemote
import events.EventFactory
import events.EventObservable
import events.EventsApi
import events.EventsApiImpl
import events.ViewSubscriber
import local.account.AccountService
import messages.UserMessagesRepository
import milaria.SensorChartRepository
import notifications.NotificationMessageRepository
import remote.batch.BatchRemote
import remote.batch.RemoteBatchClient
import repository.UnitsRepository
import ui.AppIdentity
import ui.UrlHelper
import app.session.SessionRepository as RemoteSessionRepository
import app.settings.SessionRepository as SessionRemote

/**
 * The app's data layer, built from a Context: the database and stored settings, the server APIs,
 * the repositories the use cases work on and the event bus they post to. serverUrl points every
 * server address (ui.AppIdentity) at one server; null keeps the configured one. databaseName null
 * keeps the database in memory.
 */
class LocalComponent(
    context: Context,
    serverUrl: String? = null,
    databaseName: String? = AppDatabase.NAME
) {
    /**
     * Runs before every property below, so the server is switched before any client or repository
     * is built.
     */
    init {
        serverUrl?.let { AppIdentity.useServer(it) }
    }

    // Storage.
    val database: AppDatabase = AppDatabase.build(context, databaseName)
    /**
     * Both wrap the same Context's stored settings; appPreferences is typed as AppSettingsLocal
     * for the repositories that take it.
     */
    val preferencesStore = PreferencesStore(context)
    val appPreferences: AppSettingsLocal = AppPreferences(context)
    /**
     * Taken from the database above, so it depends on the same databaseName.
     */
    val trackDao: TrackDao = database.trackDao()

    // Event bus: repositories post on eventObservable, screens listen through viewSubscriber.
    val eventFactory = EventFactory()
    /**
     * Both come from the same factory; repositories below get the publisher, and screens get
     * viewSubscriber.
     */
    val eventObservable: EventObservable = eventFactory.createPublisher()
    val viewSubscriber: ViewSubscriber = eventFactory.createSubscriber()

    // Server.
    val httpClient = HttpClient()
    /**
     * A single UrlHelper is passed to every remote that builds addresses.
     */
    val urlHelper = UrlHelper()
    /**
     * The batch client shares the HTTP client with the APIs below.
     */
    val batchRemote: BatchRemote = RemoteBatchClient(httpClient)
    val itemApi: ItemApi = ItemApiImpl(httpClient)
    val eventsApi: EventsApi = EventsApiImpl(httpClient)
    val geoFenceApi: GeoFenceApi = GeoFenceApiImpl(httpClient)
    val notificationApi: NotificationApi = NotificationApiImpl(httpClient)
    /**
     * Two different types are meant here: the property's type is app.settings.SessionRepository,
     * and it is built from app.session.SessionRepository; both differ from
     * app.repository.SessionRepository used further down.
     */
    val sessionRemote: SessionRemote = RemoteSessionRepository(SessionApiClient(httpClient), batchRemote, urlHelper)

    // Session and units.
    val sessionSettings: SessionSettings = app.session2.SessionRepository(
        preferencesStore, database.itemDao(), database.notificationDao(), database.monitoringDao(), trackDao
    )
    /**
     * This one local store is shared by the session, unit, group, command and chart repositories,
     * over the same database's DAOs.
     */
    val itemLocal: ItemLocal = UnitStoreImpl(database.itemDao(), database.unitStateDao(), database.commandDao(), database.monitoringDao())
    /**
     * The remote side of units, combining the item and events APIs with batch requests.
     */
    val itemRemote: ItemRemote = ItemRemoteRepository(itemApi, eventsApi, batchRemote, urlHelper)
    val unitsRepository: UnitsRepository = RemoteUnitsRepository(batchRemote, urlHelper, itemApi, eventsApi, geoFenceApi)

    // The repositories of the use cases.
    val sessionRepository: SessionRepository = SessionDataRepository(sessionSettings, appPreferences, itemLocal, sessionRemote)
    /**
     * This and the two repositories below post their changes to eventObservable.
     */
    val unitRepository: UnitRepository = ItemRepository(itemRemote, itemLocal, sessionSettings, eventObservable)
    val groupRepository: GroupRepository = ItemStateRepository(itemRemote, itemLocal, sessionSettings, eventObservable)
    /**
     * Syncs units through the remote units repository into the local store.
     */
    val unitGroupRepository: UnitGroupRepository = UnitsSyncRepository(unitsRepository, sessionSettings, itemLocal, eventObservable)
    val settingsStore: SettingsStore = AppSettingsAdapter(appPreferences)
    val streamsRepository: StreamsRepository = StreamsSettingsRepository(sessionSettings, appPreferences)
    val reportRepository: ReportRepository = ReportTemplatesRepository(sessionSettings)
    val objectRepository: ObjectRepository = UnitCommandsRepository(database.commandDao(), itemLocal)
    /**
     * The driver remote is built here and held only by this repository.
     */
    val driverRepository: DriverRepository = DriverAssignmentRepository(sessionSettings, DriverBindingRemote(batchRemote, urlHelper))
    val expirationRepository: ExpirationRepository = ExpirationRepositoryImpl(
        sessionSettings, appPreferences, PrefsBackedStore(preferencesStore), AccountExpirationRemote(httpClient, urlHelper), eventObservable
    )
    /**
     * The sensor chart repository reads units from itemLocal and fetches over the shared HTTP
     * client.
     */
    val milaRiaRepository: MilaRiaRepository = SensorChartRepository(httpClient, urlHelper, sessionSettings, itemLocal)
    val geoFenceRepository: GeoFenceRepository = GeoFenceRepositoryImpl(geoFenceApi, sessionSettings, urlHelper)
    /**
     * Depends on unitRepository and sessionRepository, so it has to stay below them.
     */
    val unitEventRepository: UnitEventRepository = UnitHistoryRepository(eventsApi, unitRepository, sessionRepository, urlHelper)
    /**
     * Also built on unitRepository and sessionRepository.
     */
    val positionRepository: PositionRepository = UnitPositionsRepository(unitRepository, sessionRepository)
    /**
     * These four need only the Context and none of the objects above.
     */
    val addressRepository: AddressRepository = GeocoderAddressRepository(context)
    val locationRepository: LocationRepository = DeviceLocationRepository(context)
    val localeRepository: LocaleRepository = ResourceLocales(context)
    val configRepository: ConfigRepository = ConfigStore(context)
    /**
     * Holds no dependencies, so it can sit anywhere in the order.
     */
    val syncStatus: SyncStatus = SyncState()
    /** The notifications this device received (pushes and the history tab share it). */
    val notificationRepository: NotificationRepository = NotificationMessageRepository(context)
    /**
     * Uses batch requests and the shared UrlHelper.
     */
    val messageRepository: MessageRepository = UserMessagesRepository(batchRemote, urlHelper)

    /** Analytics stay off: nothing reaches a backend until analyticsRepository.start(). */
    val analyticsRepository: AnalyticsRepository = TrackerAnalyticsRepository(context, CompositeAnalytics(false, false, false))

    /** The accounts of accountType in the system AccountManager; its screens need an activity. */
    fun accountRepository(activity: Activity, accountType: String): AccountRepository =
        AccountDataRepository(AccountService(activity, accountType))

    // The login use cases, which need the session store itself.
    fun loginUseCase() = LoginUseCase(sessionRemote, sessionSettings)

    /**
     * Like loginUseCase, each call returns a new instance over the same session remote and
     * settings.
     */
    fun loginWithAuthHashUseCase() = LoginWithAuthHashUseCase(sessionRemote, sessionSettings)

    /**
     * The caller supplies the accounts, typically from accountRepository, since they need an
     * Activity.
     */
    fun logoutUseCase(accounts: AccountRepository) = LogoutUseCase(sessionRemote, sessionRepository, accounts)
}
