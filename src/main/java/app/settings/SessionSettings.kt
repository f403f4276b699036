package app.settings

import com.jalberix.bravaro.data.model.DriverData
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import types.ItemType as ItemType2
import time.ZonedTime

/**
 * Contract for session and user settings. Only types are fixed here, so every nullable return
 * below is a case callers must handle.
 */
interface SessionSettings {
    fun saveUnitGroups(unitGroups: Map<Long, List<Long>>, single: Boolean)
    /**
     * Returns a HashMap rather than a read-only Map, so callers receive a mutable map; whether
     * changing it alters stored state depends on the implementation.
     */
    fun getUnitGroupsMap(): HashMap<Long, List<Long>>

    fun getProfileTypeItems(): List<List<ProfileTypeLibraryItemData>>
    fun setProfileTypeItems(items: List<List<ProfileTypeLibraryItemData>>)

    fun getExpirationTime(): Long
    fun isExpired(): Boolean
    fun setCurrentUnit(unit: UnitData?)

    fun setUser(user: UserData?)

    fun isLoggedIn(): Boolean

    fun getLocale(): String
    fun setLocale(locale: String)
    fun getDarkMode(): Boolean
    fun setDarkMode(enabled: Boolean)
    fun getCompactMode(): Boolean
    fun setCompactMode(enabled: Boolean)
    fun getUnitIds(): List<Long>

    fun getUserId(): Long
    fun getSessionKey(): String
    fun getSessionKeyValue(): String
    fun setSessionKeyValue(value: String)
    fun getAccessLevel(): Int
    /**
     * Nullable, so callers need a path for when no offset is available.
     */
    fun getTimeOffset(): Double?
    fun getDstOffset(): Double?
    fun getUserName(): String
    fun getDisplayName(): String
    fun setAutoLogin(enabled: Boolean)
    fun isAutoLogin(): Boolean
    fun getEmail(): String
    fun getCountry(): String
    fun getCreatorId(): Long
    fun getLoginTime(): Long
    fun getAvatarUrl(): String?

    fun getSortOrder(): Int
    fun setSortOrder(order: Int)

    fun getBatchSize(): Int
    fun setBatchSize(batch: Int)

    fun getApiKey(): String?

    fun getPageSize(): Int

    fun isShowHidden(): Boolean
    fun setShowHidden(show: Boolean)

    fun isAutoRefresh(): Boolean
    fun isShowUnits(): Boolean
    fun setShowUnits(show: Boolean)
    fun isNotifications(): Boolean
    fun setNotifications(enabled: Boolean)
    fun getRefreshRate(): Int
    fun setRefreshRate(rate: Int)
    fun getPhoneNumber(): String?
    fun isSubscribed(): Boolean
    fun isHighContrast(): Boolean
    fun getMobileApps(): List<MobileAppData>
    fun getDrivers(): List<DriverData>
    fun setDrivers(drivers: List<DriverData>)
    fun getReportTemplates(): List<ReportTemplateData>
    fun setReportTemplates(templates: List<ReportTemplateData>)

    fun getToken(): String
    fun getSecret(): String
    fun getVersion(): Int
    fun getCurrentUnit(): UnitData?
    fun getSelectedGroupId(): Long?
    fun getDefaultGroupId(): Long?
    fun getLastAccessId(): Long?
    fun getLastGroupId(): Long?
    fun getHomeUnitId(): Long?
    fun isFirstRun(): Boolean
    fun getTimestamp(): Long
    fun isLocationEnabled(): Boolean
    fun getUnitCount(): Int
    fun getUnitSettingsMap(): HashMap<Long, List<Long>>
    /**
     * First and second carry a Long and a String; their order is part of the contract.
     */
    fun getAccountInfo(): Pair<Long, String>

    fun setActiveUnitId(id: Long)
    fun setSelectedGroupId(id: Long?)
    fun getMapProviders(): List<MapProviderData>
    fun setMapProviders(providers: List<MapProviderData>)
    fun setTimeZone(zone: String)
    fun setHomeUnitId(id: Long?)
    fun setPassword(password: String)
    fun getRecentSearches(): List<String>
    fun setRecentSearches(keywords: List<String>)
    fun isSoundEnabled(): Boolean
    fun isVibrationEnabled(): Boolean
    fun isDebugMode(): Boolean
    fun isSilent(): Boolean
    fun setTimeFormat(format: String)
    fun setMonitoringMode(mode: MonitoringMode)
    fun setFavoriteUnits(units: List<Long>, append: Boolean)
    fun clearSession()
    fun clearCache()

    /**
     * Groups may be null, so implementations must accept a session without a group list.
     */
    fun restoreSession(session: SessionData, groups: List<GroupData>?)

    fun isReadOnly(): Boolean
    fun isPremium(): Boolean
    fun isSynced(): Boolean
    fun getMonitoringMode(): MonitoringMode

        // Unit management
        fun getUnitGroupLinks(): Map<Long, Long>
        fun setUnitGroupLinks(links: Map<Long, Long>)
        fun getGroupMap(): HashMap<Long, List<Long>>
        fun getFilteredUnitIds(checkOnline: Boolean): List<Long>
        /**
         * Both flags are filters applied by the implementation; the order of the two Boolean
         * arguments matters at call sites.
         */
        fun getMonitoredUnitIds(checkOnline: Boolean, includeHidden: Boolean): List<Long>
        /**
         * Values are Sets, so an id appears at most once under each ItemType2 key.
         */
        fun getItemIdsByType(checkOnline: Boolean): Map<ItemType2, Set<Long>>

        fun getMapZoom(): Int?
        fun getPlanned(): ZonedTime?

        fun getMapLayerFor(cameraPosition: Long): ZonedTime?
        fun getStream(id: Long): UnitStreamsSettingsData?
        fun saveStream(id: Long, settings: UnitStreamsSettingsData?)
        /**
         * Type is nullable, so settings can be looked up and stored without a type.
         */
        fun getStreamSettingsFor(id: Long, type: String?): UnitStreamsSettingsData?
        fun saveStreamSettings(id: Long, type: String?, settings: UnitStreamsSettingsData?)
        fun getSortOrderFor(id: Long): Int
        fun setSortOrders(orders: Map<Long, Int>)

        fun getLastSyncTime(): Long
        fun isTracking(): Boolean

        fun setMetricMode(metric: Boolean)

    /**
     * The time bounds may be null; the unit and group ids are always required.
     */
    fun updateUnitSettings(unitId: Long, groupId: Long, startTime: Long?, endTime: Long?)
    fun registerMobileApp(app: MobileAppData)
    fun updateMobileApp(app: MobileAppData)
    fun removeUnit(id: Long)

    fun getFontIndex(): Int
    fun getFontSize(): Int
    fun isDarkTheme(): Boolean
    fun isAdmin(): Boolean
    fun isMetric(): Boolean
}
