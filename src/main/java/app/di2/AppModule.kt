/*
 * Exposes dependencies by delegating each provider to a single getter on either a RootComponent or
 * a LocalComponent, chosen per provider. Those two components come from provideRootComponent,
 * which needs no input, and provideLocalComponent, which needs a Context. Both must be obtained
 * before any other provider here can be called.
 */
package app.di2

import android.content.Context
import component.RootComponent
import local.LocalComponent

/** Предоставляет зависимости из локального и корневого компонентов. */
class AppModule {

    fun provideAppStateStore(rc: RootComponent) = rc.appStateStore()

    fun provideMapper(lc: LocalComponent) = lc.mapper()

    fun provideNotificationsStore(rc: RootComponent) = rc.notificationsStore()

    fun provideTrackStore(rc: RootComponent) = rc.trackStore()

    fun provideSettingsRepository(lc: LocalComponent) = lc.settingsRepository()

    fun provideAppSettingsLocal(lc: LocalComponent) = lc.appSettingsLocal()

    fun provideUnitsCache(lc: LocalComponent) = lc.unitsCache()

    fun provideUserRepository(rc: RootComponent) = rc.userRepository()

    fun provideTokenStore(lc: LocalComponent) = lc.tokenStore()

    fun provideAuthApi(rc: RootComponent) = rc.authApi()

    fun provideSessionRepository(rc: RootComponent) = rc.sessionRepository()

    fun provideRemoteConfig(rc: RootComponent) = rc.remoteConfig()

    fun provideNavigationStore(lc: LocalComponent) = lc.navigationStore()

    fun provideMonitoringStore(rc: RootComponent) = rc.monitoringStore()

    fun provideReportStore(rc: RootComponent) = rc.reportStore()

    fun provideReportRepository(lc: LocalComponent) = lc.reportRepository()

    fun provideUnitsStore(rc: RootComponent) = rc.unitsStore()

    fun provideGeofenceStore(rc: RootComponent) = rc.geofenceStore()

    fun provideNetworkStore(lc: LocalComponent) = lc.networkStore()

    fun provideNetworkClient(rc: RootComponent) = rc.networkClient()

    /**
     * Each call constructs a new LocalComponent from the given Context, so callers that need one
     * shared instance must keep and reuse the result.
     */
    fun provideLocalComponent(context: Context) = LocalComponent(context)

    fun provideCacheStore(lc: LocalComponent) = lc.cacheStore()

    fun provideSyncStore(lc: LocalComponent) = lc.syncStore()

    fun provideOfflineStore(lc: LocalComponent) = lc.offlineStore()

    fun provideSyncWorker(rc: RootComponent) = rc.syncWorker()

    /**
     * Each call constructs a new RootComponent, so reusing one instance across providers is up to
     * the caller.
     */
    fun provideRootComponent() = RootComponent()

    fun provideDatabase(lc: LocalComponent) = lc.database()

    fun provideDatabaseDao(rc: RootComponent) = rc.databaseDao()

    fun provideFileStore(rc: RootComponent) = rc.fileStore()

    fun provideLogger(lc: LocalComponent) = lc.logger()

    fun provideCrashReporter(rc: RootComponent) = rc.crashReporter()

    fun provideAnalytics(lc: LocalComponent) = lc.analytics()

}
