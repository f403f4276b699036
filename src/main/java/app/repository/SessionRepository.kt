/*
 * Declares the session state store: login identity and tokens, current and selected unit and
 * group, favourites, expanded and collapsed groups, card and monitoring configuration, menu items,
 * locale, skin, screen size, server time, and several reset and clear calls. Many values come as
 * read and write pairs, such as saveTrackCardConfig with getTrackCardConfig or setMonitoringTab
 * with getMonitoringTab. Every member is a plain synchronous call, and none declares an exception.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.AppUser
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import com.jalberix.bravaro.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain

interface SessionRepository {
    /**
     * One of several reset and clear calls, alongside clearSession, clearAll, clearCache,
     * clearLocalData, clearUserData, clearCredentials, resetSettings, resetCounters,
     * resetErrorCounts and resetMenuItems; the interface fixes no order or overlap among them.
     */
    fun resetSession()
    /**
     * getDefaultUnitId and getSelectedGroupId are nullable, while getSelectedUnit
     * returns a plain Long.
     */
    fun getDefaultUnitId(): Long?
    fun getPageSize(): Int
    fun setCurrentUnit(id: Long)
    /**
     * Returns a non-null AppUnit, so an unset current unit cannot be signalled by null here,
     * unlike getDefaultUnitId.
     */
    fun getCurrentUnit(): AppUnit
    fun getSessionToken(): String
    fun getLastSelection(): String?
    fun setSearchQuery(query: String)
    fun getIsLoggedIn(): Boolean
    fun getHasOfflineData(): Boolean
    fun getIsAutoLogin(): Boolean
    fun getUserId(): Long
    fun getLoginAttempts(): Int
    fun getMonitoringSettings(): MonitoringCardSettingsDomain
    fun getRetryCount(): Int
    fun saveTrackCardConfig(trackCardConfiguration: TrackCardConfigurationDomain)
    fun getTrackCardConfig(): TrackCardConfigurationDomain
    /**
     * Writes favourites as a Long id list with one flag; getFavoriteUnits is the matching read and
     * takes two flags instead.
     */
    fun setFavoriteUnits(units: List<Long>, month: Boolean)
    fun setReportProperties(currentProperties: ReportExecutionPropertiesDomain)
    fun setInfoSections(infoSectionItems: List<InfoSectionItem>)
    fun isVerified(): Boolean
    /**
     * A mutable HashMap from a Long key to Long lists; getCollapsedGroups returns the same shape.
     */
    fun getExpandedGroups(): HashMap<Long, List<Long>>
    fun getSelectedGroupId(): Long?
    fun isRemembered(): Boolean
    fun getSelectedUnit(): Long
    fun setMenuItems(menuItems: List<NavigationMenuItem>)
    fun getIsUpdateAvailable(): Boolean
    fun getIsFirstRun(): Boolean
    fun isSyncEnabled(): Boolean
    fun getMonitoringTab(): MonitoringCardSettingsDomain.Tab
    fun getUnitCardConfig(): UnitCardConfigurationDomain
    fun saveUnitCardConfig(unitCardConfiguration: UnitCardConfigurationDomain)
    fun getIsLocked(): Boolean
    fun clearSession()
    fun setOffline(noSync: Boolean)
    /**
     * remainingTime defaults to 0, so a bare getServerTime() is valid; getServerTimeAt() and
     * getServerTimeAt(time) are separate server-time reads.
     */
    fun getServerTime(remainingTime: Long = 0): ServerTime
    /**
     * remainingTime is a String here, unlike the Long remainingTime of getServerTime.
     */
    fun checkCredentials(
        serverUrl: String,
        token: String,
        remainingTime: String
    ): Boolean
    fun getIsTrialMode(): Boolean
    fun setMonitoringTab(tab: MonitoringCardSettingsDomain.Tab)
    fun getIsGuest(): Boolean
    fun isWifiOnly(): Boolean
    /**
     * Both the LongArray argument and the returned list may be null.
     */
    fun getUnitName(id: Long, unit: LongArray?): List<String>?
    fun getSessionStartTime(): Long
    /**
     * groupId may be null, and both trailing flags default to false, so a call may pass just the
     * first three arguments.
     */
    fun changeGeoFencesVisibility(
        groupId: Long?,
        geoFenceIds: List<Long>,
        visible: Boolean,
        isCheckbox: Boolean = false,
        showToFavouriteUnits: Boolean = false
    )
    fun isPremium(): Boolean
    fun getTimeZoneOffset(): Int
    fun getCurrentUser(): AppUser
    fun setUpdateVersionCode(lastVersion: Int)
    fun saveMonitoringSettings(monitoringCardSettingsDomain: MonitoringCardSettingsDomain)
    fun getVisibleUnitIds(visibleGroupIds: Boolean): List<Long>
    fun getInfoSections(): List<InfoSectionItem>
    fun setRememberMe(isChecked: Boolean)
    fun getFavoriteUnits(
        addCurrentUser: Boolean,
        addToFavorite: Boolean
    ): List<Long>

    fun getSessionExpiryTime(): Long
    fun setUserId(id: Long)
    fun getUnitIndex(unitId: Long): Int
    fun setLoginAttempts(value: Int)
    fun getAccountId(): Long
    fun resetMenuItems()
    fun getServerTimeAt(): ServerTime
    fun setLoginName(name: String)
    fun getLocale(): String
    fun setSelectedUnit(selection: Long)
    /**
     * Takes one token; the refresh token goes through setRefreshToken instead.
     */
    fun setTokens(token: String)
    fun setRefreshToken(refreshToken: String)
    fun setSelectedGroupId(selection: Long)
    fun setLocale(locale: String)
    fun clearCredentials()
    /**
     * force defaults to false, so logout(reason) makes a non-forced call.
     */
    fun logout(reason: String, force: Boolean = false)
    fun setUserAgent(userAgent: String)
    fun getVersionCode(): Int
    fun resetCounters()
    fun getIsDebugMode(): Boolean
    fun clearUserData()
    fun resetErrorCounts()
    fun getReportProperties(): ReportExecutionPropertiesDomain
    fun getUserAgent(): String
    fun getCollapsedGroups(): HashMap<Long, List<Long>>
    fun getServerTimeOffset(): Long
    /**
     * A Pair<Int, Int>, the same shape setScreenSize takes; the signature does not fix which
     * element is which.
     */
    fun getScreenSize(): Pair<Int, Int>
    fun getSkinId(): String
    fun clearLocalData()
    fun getRetryDelay(): Int
    fun setInitialized(bool: Boolean)
    fun setSkinId(skinId: String)
    fun setScreenSize(group: Pair<Int, Int>)
    fun setIsDebugMode(isChecked: Boolean)
    /**
     * Declared apart from isSessionExpired with the same shape; likewise isOffline and isOnline,
     * setOffline and setOfflineMode, setIsTrialMode and setTrialMode, and setSetsNotifications and
     * setNotificationsEnabled are separate members that the interface does not link.
     */
    fun getIsSessionExpired(): Boolean
    fun isOffline(): Boolean
    fun setIsTrialMode(isTrialMode: Boolean)
    fun getLastActivityTime(): Long
    fun getMenuItems(): List<NavigationMenuItem>
    fun clearAll()
    fun clearCache()
    fun resetSettings()
    fun setSetsNotifications(enabled: Boolean)

    /** The login time (s) of the current session. */
    fun getLoginTime(): Long
    fun setNotificationsEnabled(enabled: Boolean)
    fun setOfflineMode(offline: Boolean)
    /** Stores the unit-list update mode (0 show all, 1 sync, 2 manual). */
    fun setRequestTimeout(mode: Int)
    fun setSelectedGroup(time: Long)
    fun flushSession()
    fun isOnline(): Boolean
    fun isSessionExpired(): Boolean

    /** The server time at the given moment (ms), with the time zone in force then. */
    fun getServerTimeAt(time: Long): ServerTime
    /** Stores when the local expiration alert was last shown (ms). */
    fun setLocalExpirationAlertShown(time: Long)
    /** Stores the open notifications tab (its ordinal), read back by getVersionCode. */
    fun setFontSize(tab: Int)
    /** Stores the track setup (JSON), read back by getLastSelection. */
    fun setSelection(json: String)
    fun setTrialMode(trial: Boolean)
}
