/*
 * Declares the settings storage contract that AppSettingsAdapter forwards to. The methods fall
 * into two groups: app-wide values with no key, and per-unit values whose methods take a Long id
 * together with a serverUrl string. Structured per-unit data, such as monitoring, unit, track and
 * report settings, is saved and read back as data-model objects. The single-object getters for
 * that data are nullable, while the list getters are not.
 */
package app.settings2

import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.MonitoringCardSettingsData
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.ReportExecutionPropertiesData
import com.jalberix.bravaro.data.model.TrackCardConfigurationData
import com.jalberix.bravaro.data.model.UnitCardConfigurationData
import com.jalberix.bravaro.data.model.UnitIconData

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

    fun isDarkTheme(): Boolean

    fun setOffline(isOffline: Boolean)

    fun isOffline(): Boolean

    /**
     * Despite the OrNull name, the return type is a non-null Int, so implementations must always
     * produce a value.
     */
    fun getVersionOrNull(): Int

    fun setVersion(version: Int)

    /**
     * May return null, and AppSettingsAdapter returns it unchanged from getSelectedUnitId, so null
     * reaches callers there.
     */
    fun getOptionalUserId(): Long?

    fun getLastIdOrNull(): Long?

    fun isSubscribed(): Boolean

    fun getServerUrl(): String

    fun getDeviceId(): String

    fun setPushToken(token: String)

    fun getUnitIcons(): List<UnitIconData>

    fun clearCache()

    /**
     * Counters are keyed by string, and getCounters and setCounters use the same Map<String, Int>
     * shape, so a map read here can be modified and written back.
     */
    fun getCounters(): Map<String, Int>

    fun setCounters(counters: Map<String, Int>)

    fun getPushToken(): String

    fun isVibrationOn(): Boolean

    fun isAnalyticsEnabled(): Boolean

    fun setLastId(id: Long)

    fun setAnalytics(enabled: Boolean)

    fun setLastLaunch(time: Long)

    fun getUnitCountByCard(id: Long): Int

    /**
     * Per-unit reads and writes like this one take the unit id and a serverUrl together, so a unit
     * id is never addressed without a server URL alongside it.
     */
    fun getTimestamp(id: Long, serverUrl: String): Long

    fun getUnitName(id: Long, serverUrl: String): String

    fun isPinned(id: Long, serverUrl: String): Boolean

    fun clearDriverFeedback(id: Long, serverUrl: String)

    fun getUnitStamp(id: Long, serverUrl: String): Long

    fun setUnitFlag(id: Long, serverUrl: String, value: Boolean)

    fun clearUnit(id: Long, serverUrl: String)

    fun setUnitString(id: Long, serverUrl: String, checkedNotificationName: String)

    fun getUnitIndex(id: Long, serverUrl: String): Int

    fun incrementUnitIndex(id: Long, serverUrl: String)

    fun removeUnit(id: Long, serverUrl: String)

    fun setDebug(value: Boolean)

    fun isMigrated(): Boolean

    fun getRegion(): String?

    fun removeSession(value: Long)

    fun getLastUpdateDate(): Long

    fun setUnitLong(id: Long, serverUrl: String, value: Long)

    fun getUnitRank(id: Long, serverUrl: String): Int

    fun resetUnitSettings(id: Long, serverUrl: String)

    fun hasUnitCard(id: Long, serverUrl: String): Boolean

    fun setUnitTime(id: Long, serverUrl: String, value: Long)

    fun setCount(value: Int)

    /**
     * getRange returns an Int pair, and setRange accepts a value of the same Pair type.
     */
    fun getRange(): Pair<Int, Int>

    fun getUnitCount(id: Long): Int

    fun setRange(tab: Pair<Int, Int>)

    fun getBaseUrl(): String

    /**
     * Unlike the per-unit methods, these key-only calls take just a serverUrl with no id.
     */
    fun getLongByKey(serverUrl: String): Long

    fun hasKey(serverUrl: String): Boolean

    fun getLabel(id: Long, serverUrl: String): String?

    fun getCounter(): Int

    fun getRevisionStatus(id: Long, serverUrl: String): Long

    fun getUpdatedAt(): Long

    fun clearAll()

    fun setFirstStart(value: Boolean)

    /**
     * Saved monitoring card settings are read back through getMonitoringCard, which returns a
     * nullable value, so readers must handle null.
     */
    fun saveMonitoringCard(id: Long, serverUrl: String, settings: MonitoringCardSettingsData)

    fun saveUnitCard(id: Long, serverUrl: String, unitCardConfiguration: UnitCardConfigurationData)

    fun isOnline(): Boolean

    fun saveTrackCard(id: Long, serverUrl: String, trackCardConfiguration: TrackCardConfigurationData)

    fun isReadOnly(id: Long, serverUrl: String): Boolean

    fun setEnabled(id: Long, serverUrl: String, value: Boolean)

    fun getMode(): Int

    fun setBlockScreenMode(value: Int)

    fun setLongValue(serverUrl: String, value: Long)

    fun getMonitoringCard(id: Long, serverUrl: String): MonitoringCardSettingsData?

    fun getNavigationMenu(id: Long, serverUrl: String): List<NavigationMenuItemData>

    /**
     * Menu lists are saved here and read through getNavigationMenu and getFavoriteMenu, whose
     * return types are non-null lists, so callers never receive null from them.
     */
    fun saveNavigationMenu(id: Long, serverUrl: String, items: List<NavigationMenuItemData>)

    fun getUnitCard(id: Long, serverUrl: String): UnitCardConfigurationData?

    fun hasUnitFlag(id: Long, serverUrl: String): Boolean

    fun setMode(value: Int)

    fun setFlag(serverUrl: String, value: Boolean)

    fun getCounterValue(): Int

    fun getSortOrder(id: Long, serverUrl: String): Int

    fun isEnabled(id: Long, serverUrl: String): Boolean

    fun setFlagForUnit(id: Long, serverUrl: String, value: Boolean)

    fun setUnitStamp(id: Long, serverUrl: String, value: Long)

    /**
     * This getter is nullable like the other single-object getters, and saveReportProperties
     * stores the matching ReportExecutionPropertiesData.
     */
    fun getReportProperties(id: Long, serverUrl: String): ReportExecutionPropertiesData?

    fun saveReportProperties(id: Long, serverUrl: String, reportExecutionProperties: ReportExecutionPropertiesData)

    fun saveUnitName(id: Long, serverUrl: String, trackSettings: String)

    fun isCardEnabled(id: Long, serverUrl: String): Boolean

    fun getFavoriteMenu(id: Long, serverUrl: String): List<NavigationMenuItemData>

    fun setVisible(id: Long, serverUrl: String, value: Boolean)

    fun setUnitIndex(id: Long, serverUrl: String, value: Int)

    fun clearInfo(id: Long, serverUrl: String)

    fun clearTrack(id: Long, serverUrl: String)

    fun isPinnedCard(id: Long, serverUrl: String): Boolean

    fun isUnitHidden(id: Long, serverUrl: String): Boolean

    /**
     * Info sections use a non-null list in both directions, mirrored by saveInfoSections.
     */
    fun getInfoSections(id: Long, serverUrl: String): List<InfoSectionItemData>

    fun saveInfoSections(id: Long, serverUrl: String, items: List<InfoSectionItemData>)

    fun getTrackCard(id: Long, serverUrl: String): TrackCardConfigurationData?

    fun isPushEnabled(): Boolean
}
