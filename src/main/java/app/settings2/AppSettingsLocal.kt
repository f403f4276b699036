package app.settings2

import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.MonitoringCardSettingsData
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.ReportExecutionPropertiesData
import com.jalberix.bravaro.data.model.TrackCardConfigurationData
import com.jalberix.bravaro.data.model.UnitCardConfigurationData
import com.jalberix.bravaro.data.model.UnitIconData
import util.Pair2

/**
 * Хранилище настроек приложения.
 */
interface AppSettingsLocal {

    fun isFirstLaunch(): Boolean

    fun getLastSyncTime(): Long

    fun getUserId(): Long

    fun getSessionId(): Long

    fun setUserId(userId: Long)

    fun setSessionId(sessionId: Long)

    fun isNotificationsEnabled(): Boolean

    fun setNotificationsEnabled(enabled: Boolean)

    fun isTokenValid(): Boolean

    fun getUserName(): String

    fun getServer(): String

    fun getAppStartCount(): Long

    fun setLastSync(time: Long)

    fun setTimestamp(time: Long)

    fun setDarkTheme(isDarkTheme: Boolean)

    fun isDarkTheme(): Boolean

    fun setOffline(isOffline: Boolean)

    fun isOffline(): Boolean

    fun getVersionOrNull(): Int

    fun setVersion(version: Int)

    fun getCurrentUserId(): Long

    /**
     * The return type is nullable, so callers must handle an absent value.
     */
    fun getOptionalUserId(): Long?

    fun getLastIdOrNull(): Long?

    fun isSubscribed(): Boolean

    fun getServerUrl(): String

    fun getDeviceId(): String

    fun getAuthToken(): String

    fun setAuthToken(token: String)

    fun getUnitIcons(): List<UnitIconData>

    /**
     * This takes no arguments, unlike the per-user reset and clear methods.
     */
    fun clearCache()

    /**
     * Settings that take userId and host are read and written for that pair, so callers must pass
     * both values every time.
     */
    fun isUnitsGroupingEnabled(userId: Long, host: String): Boolean

    fun getUnitsSortType(userId: Long, host: String): Int

    fun setReportExecutionProperties(userId: Long, host: String, properties: ReportExecutionPropertiesData)

    /**
     * The reset methods each take the same userId and host as the matching getter and setter.
     */
    fun resetUnitCardConfiguration(userId: Long, host: String)

    /**
     * This returns the stored menu items. The default list comes from
     * getDefaultNavigationMenuItems and takes the same userId and host.
     */
    fun getNavigationMenuItems(userId: Long, host: String): List<NavigationMenuItemData>

    fun getMapType(userId: Long, host: String): Int

    fun isTrafficLayerEnabled(userId: Long, host: String): Boolean

    fun setTrackCardConfiguration(userId: Long, host: String, configuration: TrackCardConfigurationData)

    fun setFeatureEnabled(key: String, enabled: Boolean)

    fun getAppVersionCode(): Int

    /**
     * This is written under a caller-chosen key and read back through getTimestampForKey with the
     * same key.
     */
    fun setTimestampForKey(key: String, time: Long)

    fun setMonitoringCardSettings(userId: Long, host: String, settings: MonitoringCardSettingsData)

    /**
     * This clears settings for one userId and host pair.
     */
    fun clearUserSettings(userId: Long, host: String)

    /**
     * Counters are keyed by string. setCounters takes a whole map rather than single entries.
     */
    fun getCounters(): Map<String, Int>

    fun getMapProvider(): Int

    fun isFeatureEnabled(key: String): Boolean

    fun setSelectedMapSource(userId: Long, host: String, value: String)

    fun isClusteringEnabled(userId: Long, host: String): Boolean

    fun setAutoZoomEnabled(userId: Long, host: String, enabled: Boolean)

    fun setSatelliteModeEnabled(userId: Long, host: String, enabled: Boolean)

    /**
     * The size is returned as a Pair2 of two Ints.
     */
    fun getDisplaySize(): Pair2<Int, Int>

    fun resetNavigationMenu(userId: Long, host: String)

    fun resetInfoSection(userId: Long, host: String)

    fun getLastSearchQuery(userId: Long, host: String): String

    fun isGeofencesVisible(userId: Long, host: String): Boolean

    fun getInstallTime(): Long

    fun getSelectedLayer(userId: Long, host: String): String

    fun setMapZoom(userId: Long, host: String, zoom: Int)

    fun setAppVersionCode(versionCode: Int)

    fun setOnboardingStep(step: Int)

    fun getUnitCardConfiguration(userId: Long, host: String): UnitCardConfigurationData

    fun getSelectedResourceId(userId: Long, host: String): Long

    fun getUnitsListMode(userId: Long, host: String): Int

    fun getSelectedTemplateId(userId: Long, host: String): Long

    /**
     * This takes no userId or host, unlike the per-user reset methods.
     */
    fun resetSession()

    fun setLabelsVisible(userId: Long, host: String, visible: Boolean)

    fun setLastReportTime(userId: Long, host: String, time: Long)

    fun setCounters(counters: Map<String, Int>)

    fun setUnitCardConfiguration(userId: Long, host: String, configuration: UnitCardConfigurationData)

    fun setFollowUnitEnabled(userId: Long, host: String, enabled: Boolean)

    fun setFirstLaunch(isFirstLaunch: Boolean)

    fun getInfoSectionItems(userId: Long, host: String): List<InfoSectionItemData>

    fun getLanguage(): String

    fun resetTrackCardConfiguration(userId: Long, host: String)

    fun getTrackCardConfiguration(userId: Long, host: String): TrackCardConfigurationData

    fun isPushEnabled(): Boolean

    fun setInstallTime(time: Long)

    fun isVibrationOn(): Boolean

    fun setSelectedDriverId(userId: Long, host: String, driverId: Long)

    fun setNavigationMenuItems(userId: Long, host: String, items: List<NavigationMenuItemData>)

    fun setLastReportTemplate(userId: Long, host: String, value: String)

    fun isAnalyticsEnabled(): Boolean

    fun getTimestampForKey(key: String): Long

    fun getReportExecutionProperties(userId: Long, host: String): ReportExecutionPropertiesData

    fun setLastId(id: Long)

    fun getDefaultNavigationMenuItems(userId: Long, host: String): List<NavigationMenuItemData>

    fun getSelectedGroupId(userId: Long, host: String): Long

    fun isTracksVisible(userId: Long, host: String): Boolean

    fun setInfoSectionItems(userId: Long, host: String, items: List<InfoSectionItemData>)

    fun isUnitNamesVisible(userId: Long, host: String): Boolean

    fun resetMonitoringCardSettings(userId: Long, host: String)

    fun isRateDialogShown(): Boolean

    fun setAnalytics(enabled: Boolean)

    fun setMapProvider(provider: Int)

    fun setDisplaySize(size: Pair2<Int, Int>)

    fun isMapRotationEnabled(userId: Long, host: String): Boolean

    fun setLastLaunch(time: Long)

    fun getMonitoringCardSettings(userId: Long, host: String): MonitoringCardSettingsData

    fun isSortAscending(userId: Long, host: String): Boolean

    fun getUnitCountByCard(id: Long): Int

    fun getOnboardingStep(): Int

    fun getCardPosition(id: Long): Int

    fun setSelectedTrailerId(userId: Long, host: String, trailerId: Long)

    fun resetReportExecutionProperties(userId: Long, host: String)

    fun getPushToken(): String
}
