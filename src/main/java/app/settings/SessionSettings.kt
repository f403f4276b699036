/*
 * Declares the per-session settings contract that the app reads and writes. It covers account and
 * token values, unit and group selections and orderings, map, display and locale preferences, time
 * zone data, and per-unit stream settings. Many values come as a getter paired with a setter of
 * the same type, such as getMapType with setMapType or isCompactMode with setCompactMode. Nullable
 * getters such as getSelectedUnitId or getReportTemplates allow for an absent value, so callers
 * must handle null.
 */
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

interface SessionSettings {
    /**
     * Nullable, so callers must handle the case of no current unit.
     */
    val currentUnit: UnitData?
    fun getUnitGroups(): HashMap<Long, List<Long>>
    fun getLastSyncTime(): Long
    fun isGeofenceInsteadAddress(): Boolean
    fun setGeofenceInsteadAddress(enabled: Boolean)
    fun getLastGroupId(): Long?
    fun updateUserProperties(user: UserData)
    fun getCreatorId(): Long
    val timeOffset: Double?
    fun setShowUnits(showUnits: Boolean)
    fun getUnitPosition(resourceId: Long): Int
    fun setMapSettings(mapSettings: Int)
    fun saveLocale(save: Boolean)
    fun setHiddenFields(resources: List<String>)
    fun isOutdatedFor2504(): Boolean
    fun getColumnCount(): Int
    fun getLastAccessId(): Long?
    fun getReportTemplates(): List<ReportTemplateData>?
    fun getSelectedUnitId(): Long?
    fun setDaylightSavingTime(dstStart: Long, dstEnd: Long, stdStart: Long?, stdEnd: Long?)
    fun setDrivers(drivers: List<DriverData>)
    fun setMonitoringMode(monitoringMode: MonitoringMode)
    fun getLocale(): String
    fun profileTypeItems(): List<List<ProfileTypeLibraryItemData>>
    fun isAutoRefresh(): Boolean
    fun setDateTimeFormat(dateTimeFormat: String)
    fun isShowUnits(): Boolean
    fun email(): String
    val timestamp: Long
    fun isHighContrast(): Boolean
    fun token(): String
    fun getSortOrder(): Int?
    fun isLocationEnabled(): Boolean
    fun isDebugMode(): Boolean
    fun isDarkTheme(): Boolean
    /**
     * Returns a set of ids for each item type, so an id appears at most once per type; the result
     * depends on isPartial.
     */
    fun getPermissionsByType(isPartial: Boolean): Map<ItemType2, Set<Long>>
    fun getToken(): String
    /** The id of the logged-in session, which every server call carries. */
    val sessionId: String
    fun isSoundEnabled(): Boolean
    fun isOffline(): Boolean
    fun getApiKey(): String
    /** The server time with the user's time zone, daylight saving included. */
    fun getMapLayer(): ZonedTime
    fun displayName(): String
    fun setMapZones(param: String)
    fun setLastLoginTime(time: Long)
    fun getUnitSettingsMap(): HashMap<Long, List<Long>>
    fun getSessionKey(): String
    fun getUpdateFrequency(): Int
    /**
     * Takes group ids mapped to their unit id lists, while updateMonitoringUnits takes a flat unit
     * list with the same hosting flag.
     */
    fun updateMonitoringGroups(groupUnits: Map<Long, List<Long>>, hosting: Boolean)
    fun getLocalizedStrings(): Pair<Long, String>
    fun setSelectedTab(tab: String)
    fun getAvatarUrl(): String?
    fun saveStreamsSettingsFor(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettingsData)
    fun getMonitoringMode(): MonitoringMode
    fun isReadOnly(): Boolean
    fun setCompactMode(isCompactMode: Boolean)
    fun isCompactMode(): Boolean
    fun getResourceId(): Long
    fun getUnitCount(): Int
    fun getSessionHost(): String
    /**
     * May return null for a unit; saveStreamsSettings writes the same type under the unit id
     * alone.
     */
    fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData?
    fun getMapProviders(): List<MapProviderData>
    fun setDebugMode(mode: Boolean)
    fun isCustomBuild(): Boolean
    fun updateMonitoringUnits(units: List<Long>, hosting: Boolean)
    fun getRecentSearches(): List<String>?
    fun getLogin(): String
    fun getUserId(): Long
    fun getPageSize(): Int
    /**
     * Reads by unit id and fileTimestamp together, the two keys that saveStreamsSettingsFor writes
     * with; it may return null.
     */
    fun getStreamsSettingsFor(unitId: Long, fileTimestamp: String): UnitStreamsSettingsData?
    fun getUnitGroupLinks(): Map<Long, Long>
    val sortMode: Int
    fun updateLoginState()
    fun isSilent(): Boolean
    fun addMobileApp(mobileAppData: MobileAppData)
    fun isOutdatedFor2204(): Boolean
    fun setCountryCode(token: String)
    fun saveStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData)
    fun getMeasureSystem(): String
    fun removeUnit(unitId: Long)
    fun isFirstRun(): Boolean
    fun getUnitIds(): List<Long>?
    fun getGroupMap(): HashMap<Long, List<Long>>
    fun setReportTemplates(reportTemplates: List<ReportTemplateData>)
    fun isExpired(): Boolean
    fun lastLoginTime(): Long
    fun isRemembered(): Boolean
    /**
     * Accepts a null unit, so an implementation must handle null input; removeUnit works by id
     * instead.
     */
    fun addUnit(unit: UnitData?)
    fun setShowHidden(showHidden: Boolean)
    fun isEmailSaved(): Boolean
    fun reset()
    fun setMapProviders(keys: List<MapProviderData>)
    /**
     * Accepts null, matching the nullable return of getDefaultUnitId.
     */
    fun setDefaultUnitId(unitId: Long?)
    /**
     * Takes a nullable map while getUnitGroupLinks returns a non-null one, so an implementation
     * has to yield a non-null map even after a null argument.
     */
    fun setUnitGroupLinks(links: Map<Long, Long>?)
    fun getDrivers(): List<DriverData>
    fun setSelectedGroupId(groupId: Long?)
    fun getMapType(): Int
    fun setMapType(mapType: Int)
    /** The map view flags stored by setMapSettings, null when none are stored. */
    fun getMapSettings(): Int?
    fun setRememberMe(rememberMe: Boolean)
    fun setToken(token: String)
    /**
     * Both flags shape the returned id list, which is never null, unlike getUnitIds;
     * getFilteredUnitIds takes only the mobileSource flag.
     */
    fun getVisibleUnitIds(mobileSource: Boolean, sortedList: Boolean): List<Long>
    fun getSelectedGroupId(): Long?
    fun isSubscribed(): Boolean
    /**
     * Takes an explicit timestamp where getMapLayer takes none; both return a ZonedTime.
     */
    fun getMapLayerFor(timestamp: Long): ZonedTime
    fun getFilteredUnitIds(mobileSource: Boolean): List<Long>
    fun getMobileApps(): List<MobileAppData>?
    fun isSynced(): Boolean
    fun isTrial(): Boolean
    fun getAutoLogin(): Boolean
    fun getMonitoringMajorVersion(): Int
    fun isVibrationEnabled(): Boolean
    fun isNotificationsEnabled(): Boolean
    fun getListMode(): Int
    fun isPremium(): Boolean
    fun removeMobileApp(mobileAppData: MobileAppData)
    /**
     * Takes positions keyed by Long id, the same Long-to-Int shape that getUnitPosition reads one
     * id at a time.
     */
    fun setUnitPositions(positions: Map<Long, Int>)
    fun isLoggedIn(): Boolean
    fun getMapZoom(): Double?
    fun getLoginHash(): Int
    fun setSortOrder(sortOrder: Int)
    fun getDateTimeFormat(): String
    fun getDefaultUnitId(): Long?
    fun setUpdateFrequency(updateFrequency: Int)
    /**
     * Takes the session data and the group list together in a single call.
     */
    fun initializeSettingsWithResult(s: SessionData, groups: List<GroupData>)
    fun setProfileTypeItems(typeLibraryItems: List<List<ProfileTypeLibraryItemData>>)
}
