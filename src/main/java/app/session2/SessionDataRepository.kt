/*
 * Maps each SessionRepository call onto one of three local stores or the remote session, with no
 * logic beyond converting values. Session and unit state go to sessionLocal. Per-screen settings
 * go to appSettings, keyed by the current user id and server URL. Unit names come from itemLocal,
 * and only logout calls sessionRemote. The user and server keys are read on every call, so after a
 * switch of user or server every per-user setting switches too. Domain objects are copied field by
 * field to and from the stores' data classes, and a missing stored value gives the domain type's
 * default.
 */
package app.session2

import app.item.ItemLocal
import app.item.toAppUnit
import app.mapflags.MapFlag
import app.mapflags.MapFlags
import app.repository.SessionRepository
import app.settings.SessionSettings
import app.settings2.AppSettingsLocal
import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.MonitoringCardSettingsData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.ReportExecutionPropertiesData
import com.jalberix.bravaro.data.model.TrackCardConfigurationData
import com.jalberix.bravaro.data.model.UnitCardConfigurationData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.AppUser
import com.jalberix.bravaro.domain.entities.InfoSectionItem
import com.jalberix.bravaro.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.Settings
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.menu.NavigationMenuItem
import com.jalberix.bravaro.domain.entities.reports.ReportExecutionPropertiesDomain
import time.ZonedTime
import ui.AppIdentity
import app.settings.SessionRepository as SessionRemote

/**
 * The session as the screens see it: the local session store (sessionLocal), the app's stored
 * settings (appSettings, per user and server), the stored units and the remote session for
 * logout. Each member stands for what its callers use it for: the sensors-feedback prompt counts
 * clicks (getPageSize, flushSession) since the first click (getUserId, setSelectedGroup) and shows
 * while isOnline; getLoginTime is the user id and getSessionToken the session id; getScreenSize is
 * the unit info tab; setRequestTimeout the unit-list mode (0 all, 1 as on the web, 2 manual).
 */
class SessionDataRepository(
    private val sessionLocal: SessionSettings,
    private val appSettings: AppSettingsLocal,
    private val itemLocal: ItemLocal,
    private val sessionRemote: SessionRemote
) : SessionRepository {

    // Values of this run only.
    private var loginName = ""
    /**
     * Like loginName, these are held in memory only. They start empty on each run, and this class
     * never writes them to a store.
     */
    private var userAgent = ""
    private var skinId = ""

    /**
     * Read on each access rather than cached, so keys follow whichever user sessionLocal currently
     * holds.
     */
    private val user: Long
        get() = sessionLocal.getUserId()

    /**
     * Together with user, this forms every per-user key, so the same user on two servers keeps
     * separate settings.
     */
    private val server: String
        get() = AppIdentity.getServerUrl()

    /**
     * Copies the ZonedTime's instant and zone into a ServerTime without changing either.
     */
    private fun ZonedTime.toServerTime() = ServerTime(time, timeZone)

    // Session and user.
    override fun getSessionToken(): String = sessionLocal.sessionId
    override fun getLoginTime(): Long = user
    override fun getAccountId(): Long = sessionLocal.getResourceId()
    override fun setTokens(token: String) = sessionLocal.setToken(token)
    override fun setRefreshToken(refreshToken: String) = sessionLocal.setToken(refreshToken)
    override fun setLoginName(name: String) {
        loginName = name
    }
    override fun getIsLoggedIn(): Boolean = sessionLocal.isLoggedIn()
    override fun setInitialized(bool: Boolean) {
        // Only true has an effect; false leaves the stored login state as it is.
        if (bool) sessionLocal.updateLoginState()
    }
    override fun getIsAutoLogin(): Boolean = sessionLocal.getAutoLogin()
    override fun isRemembered(): Boolean = sessionLocal.isRemembered()
    override fun setRememberMe(isChecked: Boolean) = sessionLocal.setRememberMe(isChecked)
    override fun getSessionStartTime(): Long = sessionLocal.lastLoginTime()
    /**
     * A missing selected unit id reads as 0.
     */
    override fun getSessionExpiryTime(): Long = sessionLocal.getSelectedUnitId() ?: 0L
    override fun getLastActivityTime(): Long = sessionLocal.getLastSyncTime()
    override fun getIsTrialMode(): Boolean = sessionLocal.isTrial()
    override fun getIsUpdateAvailable(): Boolean = sessionLocal.isOutdatedFor2504()
    override fun getIsLocked(): Boolean = sessionLocal.isReadOnly()
    override fun getIsGuest(): Boolean = sessionLocal.isCustomBuild()
    override fun getIsFirstRun(): Boolean = sessionLocal.isFirstRun()
    override fun getIsDebugMode(): Boolean = sessionLocal.isDebugMode()
    override fun setIsDebugMode(isChecked: Boolean) = sessionLocal.setDebugMode(isChecked)
    override fun getLocale(): String = sessionLocal.getLocale()
    override fun setLocale(locale: String) = sessionLocal.saveLocale(true)
    override fun getUserAgent(): String = userAgent
    override fun setUserAgent(userAgent: String) {
        this.userAgent = userAgent
    }
    override fun getSkinId(): String = skinId
    override fun setSkinId(skinId: String) {
        this.skinId = skinId
    }

    override fun getCurrentUser(): AppUser {
        val mapFlags = sessionLocal.getMapSettings() ?: MapFlags.default()
        // Each map toggle below is one flag tested in the same mapFlags value. When no map
        // settings are stored, the MapFlags defaults decide all of them.
        val settings = Settings(
            isUseGeofencesInsteadAddress = sessionLocal.isGeofenceInsteadAddress(),
            blockScreenMode = appSettings.getMode(),
            darkMode = appSettings.getCounter(),
            isUseGoogleTraffic = MapFlags.isSet(mapFlags, MapFlag.TRAFFIC),
            isUseIcon = MapFlags.isSet(mapFlags, MapFlag.UNIT_ICON),
            isUseUnitName = MapFlags.isSet(mapFlags, MapFlag.UNIT_NAME),
            isUseDriverName = MapFlags.isSet(mapFlags, MapFlag.DRIVER_NAME),
            isClustering = MapFlags.isSet(mapFlags, MapFlag.GROUP_UNITS),
            isShowGeofences = MapFlags.isSet(mapFlags, MapFlag.GEO_FENCES),
            isUseUnitTrace = MapFlags.isSet(mapFlags, MapFlag.UNIT_TRACE),
            mapType = sessionLocal.getMapType()
        )
        // The id comes from sessionLocal, the same value getLoginTime returns.
        return AppUser(user, sessionLocal.getLogin(), settings)
    }

    /**
     * The session token is passed to the conversion. Without a current unit, the result is an
     * AppUnit holding only the default unit id, or 0 when none is stored.
     */
    override fun getCurrentUnit(): AppUnit =
        sessionLocal.currentUnit?.toAppUnit(
            getSessionToken(), sessionLocal.getColumnCount(), sessionLocal.getMapLayer(),
            sessionLocal.isSoundEnabled(), sessionLocal.isOffline(), emptyList()
        ) ?: AppUnit(sessionLocal.getDefaultUnitId() ?: 0L)

    /**
     * setCurrentUnit and setSelectedUnit both write the default unit id, which getDefaultUnitId
     * and getSelectedUnit read back.
     */
    override fun setCurrentUnit(id: Long) = sessionLocal.setDefaultUnitId(id)
    override fun getDefaultUnitId(): Long? = sessionLocal.getDefaultUnitId()
    /**
     * Returns 0 when no default is stored, whereas getDefaultUnitId returns null.
     */
    override fun getSelectedUnit(): Long = sessionLocal.getDefaultUnitId() ?: 0L
    override fun setSelectedUnit(selection: Long) = sessionLocal.setDefaultUnitId(selection)
    override fun getSelectedGroupId(): Long? = sessionLocal.getSelectedGroupId()
    override fun setSelectedGroupId(selection: Long) = sessionLocal.setSelectedGroupId(selection)
    override fun getUnitIndex(unitId: Long): Int = sessionLocal.getUnitPosition(unitId)

    override fun getUnitName(id: Long, unit: LongArray?): List<String>? {
        // A null array gives null rather than an empty list. The ids go into a set, so repeated
        // ids count once.
        val ids = unit?.toSet() ?: return null
        // Names follow itemLocal's order, not the order of the given ids. Units without a name are
        // dropped, so the list can be shorter than the ids.
        return itemLocal.getUnits().filter { it.id in ids }.mapNotNull { it.name }
    }

    // Server time.
    override fun getServerTimeAt(): ServerTime = sessionLocal.getMapLayer().toServerTime()
    /**
     * Uses the map layer stored for the given time instead of the current one.
     */
    override fun getServerTimeAt(time: Long): ServerTime = sessionLocal.getMapLayerFor(time).toServerTime()
    override fun getServerTime(remainingTime: Long): ServerTime = getServerTimeAt()
    /**
     * rawOffset is in milliseconds and leaves out daylight saving, so dividing by 1000 gives
     * standard seconds; e.g. UTC+3 gives 10800.
     */
    override fun getTimeZoneOffset(): Int = sessionLocal.getMapLayer().timeZone.rawOffset / 1000

    // Monitored units and the unit list.
    override fun setFavoriteUnits(units: List<Long>, month: Boolean) = sessionLocal.updateMonitoringUnits(units, month)
    override fun getFavoriteUnits(addCurrentUser: Boolean, addToFavorite: Boolean): List<Long> =
        sessionLocal.getVisibleUnitIds(addCurrentUser, addToFavorite)
    /**
     * The first argument is the sync setting, the same value isWifiOnly and isSyncEnabled return.
     */
    override fun getVisibleUnitIds(visibleGroupIds: Boolean): List<Long> = sessionLocal.getVisibleUnitIds(sessionLocal.isSynced(), visibleGroupIds)
    override fun getExpandedGroups(): HashMap<Long, List<Long>> = sessionLocal.getUnitSettingsMap()
    override fun getCollapsedGroups(): HashMap<Long, List<Long>> = sessionLocal.getGroupMap()
    override fun isWifiOnly(): Boolean = sessionLocal.isSynced()
    override fun isSyncEnabled(): Boolean = sessionLocal.isSynced()
    /**
     * true selects MANUAL and false selects WEB. Of the methods shown, only setRequestTimeout can
     * select ALL.
     */
    override fun setOffline(noSync: Boolean) = sessionLocal.setMonitoringMode(if (noSync) MonitoringMode.MANUAL else MonitoringMode.WEB)

    /**
     * Any mode other than 0 or 1, including a negative one, selects MANUAL; e.g. 5 gives MANUAL.
     */
    override fun setRequestTimeout(mode: Int) = sessionLocal.setMonitoringMode(
        when (mode) {
            0 -> MonitoringMode.ALL
            1 -> MonitoringMode.WEB
            else -> MonitoringMode.MANUAL
        }
    )

    /** The monitoring card lists units (not groups). */
    override fun isSessionExpired(): Boolean = appSettings.isOnline()
    override fun getIsSessionExpired(): Boolean = isSessionExpired()
    /**
     * True only when the largest stored unit id is positive.
     */
    override fun getHasOfflineData(): Boolean = itemLocal.getMaxUnitId() > 0
    override fun isOffline(): Boolean = sessionLocal.isOffline()

    // The "new units" banner: there while the account has units the monitoring does not show yet.
    override fun isPremium(): Boolean = sessionLocal.getUnitCount() > itemLocal.getMaxUnitId()
    /**
     * clearSession and clearCredentials both empty only the unit positions; the session data stays
     * until one of the reset methods runs.
     */
    override fun clearSession() = sessionLocal.setUnitPositions(emptyMap())
    override fun clearCredentials() = sessionLocal.setUnitPositions(emptyMap())

    // Cards, tabs and sections of the screens, per user.
    override fun getScreenSize(): Pair<Int, Int> = appSettings.getRange()
    /**
     * Unlike the settings below, the range is not keyed by user and server, so it is shared by
     * every account on the device.
     */
    override fun setScreenSize(group: Pair<Int, Int>) = appSettings.setRange(group)
    override fun getVersionCode(): Int = appSettings.getSortOrder(user, server)
    override fun setFontSize(tab: Int) = appSettings.setUnitIndex(user, server, tab)
    override fun setUpdateVersionCode(lastVersion: Int) = appSettings.setUnitIndex(user, server, lastVersion)
    override fun getLastSelection(): String? = appSettings.getLabel(user, server)
    override fun setSelection(json: String) = appSettings.saveUnitName(user, server, json)
    override fun setSearchQuery(query: String) = appSettings.setUnitString(user, server, query)

    /**
     * Each stored section becomes an item with the same type and open state, kept in stored order.
     */
    override fun getInfoSections(): List<InfoSectionItem> =
        appSettings.getInfoSections(user, server).map { InfoSectionItem(it.type, it.isOpen) }

    override fun setInfoSections(infoSectionItems: List<InfoSectionItem>) =
        appSettings.saveInfoSections(user, server, infoSectionItems.map { InfoSectionItemData(it.type, it.isOpen) })

    override fun getTrackCardConfig(): TrackCardConfigurationDomain =
        appSettings.getTrackCard(user, server)?.let {
            // The state is stored by enum name. A stored name that is not a constant of the domain
            // enum makes enumValueOf throw IllegalArgumentException. If no card is stored, the
            // default configuration is returned.
            TrackCardConfigurationDomain(enumValueOf(it.state), it.parametersExpanded, it.sensorsExpanded)
        } ?: TrackCardConfigurationDomain()

    /**
     * Saving the state's name keeps it readable by the enumValueOf in getTrackCardConfig.
     */
    override fun saveTrackCardConfig(trackCardConfiguration: TrackCardConfigurationDomain) = appSettings.saveTrackCard(
        user, server,
        TrackCardConfigurationData(trackCardConfiguration.state.name, trackCardConfiguration.parametersExpanded, trackCardConfiguration.sensorsExpanded)
    )

    /**
     * Blocks, sensor ids and parameters are copied as they are; if nothing is stored, the default
     * card is returned.
     */
    override fun getUnitCardConfig(): UnitCardConfigurationDomain =
        appSettings.getUnitCard(user, server)?.let { UnitCardConfigurationDomain(it.blocks, it.sensorIds, it.parameters) }
            ?: UnitCardConfigurationDomain()

    override fun saveUnitCardConfig(unitCardConfiguration: UnitCardConfigurationDomain) = appSettings.saveUnitCard(
        user, server,
        UnitCardConfigurationData(unitCardConfiguration.blocks, unitCardConfiguration.sensorIds, unitCardConfiguration.parameters)
    )

    override fun getMonitoringSettings(): MonitoringCardSettingsDomain =
        appSettings.getMonitoringCard(user, server)?.let {
            // Both state and tab are parsed from stored names, and an unknown name in either makes
            // enumValueOf throw.
            MonitoringCardSettingsDomain(enumValueOf(it.state), it.unitsShown, enumValueOf(it.tab))
        } ?: MonitoringCardSettingsDomain()

    override fun saveMonitoringSettings(monitoringCardSettingsDomain: MonitoringCardSettingsDomain) = appSettings.saveMonitoringCard(
        user, server,
        MonitoringCardSettingsData(monitoringCardSettingsDomain.state.name, monitoringCardSettingsDomain.unitsShown, monitoringCardSettingsDomain.tab.name)
    )

    override fun getMonitoringTab(): MonitoringCardSettingsDomain.Tab = getMonitoringSettings().tab
    /**
     * Reads the whole card, replaces only the tab and saves it back, so the state and unitsShown
     * stay as stored.
     */
    override fun setMonitoringTab(tab: MonitoringCardSettingsDomain.Tab) = saveMonitoringSettings(getMonitoringSettings().copy(tab = tab))

    /**
     * If no properties are stored, the domain default is returned.
     */
    override fun getReportProperties(): ReportExecutionPropertiesDomain =
        appSettings.getReportProperties(user, server)?.let { ReportExecutionPropertiesDomain(it.templateId, it.itemIds, it.intervalType) }
            ?: ReportExecutionPropertiesDomain()

    override fun setReportProperties(currentProperties: ReportExecutionPropertiesDomain) = appSettings.saveReportProperties(
        user, server, ReportExecutionPropertiesData(currentProperties.templateId, currentProperties.itemIds, currentProperties.intervalType)
    )

    /**
     * Items come back in stored order. Each item's position is its own field, not its index in the
     * list.
     */
    override fun getMenuItems(): List<NavigationMenuItem> =
        appSettings.getNavigationMenu(user, server).map { NavigationMenuItem(it.id, it.position, it.isVisible, it.isAvailable, it.isFavorite) }

    override fun setMenuItems(menuItems: List<NavigationMenuItem>) = appSettings.saveNavigationMenu(
        user, server, menuItems.map { NavigationMenuItemData(it.id, it.position, it.isVisible, it.isAvailable, it.isFavorite) }
    )

    override fun resetMenuItems() = appSettings.saveNavigationMenu(user, server, emptyList())

    /**
     * Only geoFenceIds and visible reach the store. Showing stores the ids joined by commas, e.g.
     * [3, 7] becomes "3,7". Hiding stores an empty string, which replaces every stored id, not
     * only the given ones.
     */
    override fun changeGeoFencesVisibility(groupId: Long?, geoFenceIds: List<Long>, visible: Boolean, isCheckbox: Boolean, showToFavouriteUnits: Boolean) =
        sessionLocal.setMapZones(if (visible) geoFenceIds.joinToString(",") else "")

    // The sensors-feedback prompt.
    override fun getPageSize(): Int = appSettings.getUnitRank(user, server)
    override fun flushSession() = appSettings.resetUnitSettings(user, server)
    /**
     * setUserId and setSelectedGroup both write the per-user stamp this reads.
     */
    override fun getUserId(): Long = appSettings.getUnitStamp(user, server)
    override fun setUserId(id: Long) = appSettings.setUnitStamp(user, server, id)
    override fun setSelectedGroup(time: Long) = appSettings.setUnitStamp(user, server, time)
    override fun getServerTimeOffset(): Long = appSettings.getTimestamp(user, server)
    override fun isOnline(): Boolean = appSettings.hasUnitFlag(user, server)
    override fun clearCache() = appSettings.removeUnit(user, server)
    override fun getLoginAttempts(): Int = appSettings.getUnitIndex(user, server)
    /**
     * Each call increments the per-user index that getLoginAttempts reads.
     */
    override fun setLoginAttempts(value: Int) = appSettings.incrementUnitIndex(user, server)
    override fun getRetryCount(): Int = appSettings.getCounterValue()
    override fun getRetryDelay(): Int = appSettings.getCounter()
    /**
     * Resets only the count; resetErrorCounts clears the error counts separately.
     */
    override fun resetCounters() = appSettings.setCount(0)
    override fun resetErrorCounts() = appSettings.setCounters(emptyMap())

    // Flags of the map settings and the local expiry alert.
    override fun isVerified(): Boolean = !appSettings.isMigrated()
    /**
     * The stored flag is the inverse of trial, so setTrialMode(true) stores false. setIsTrialMode
     * goes through the same call.
     */
    override fun setTrialMode(trial: Boolean) = appSettings.setDebug(!trial)
    override fun setIsTrialMode(isTrialMode: Boolean) = setTrialMode(isTrialMode)
    /**
     * Keyed by server only, so every user of that server shares this time.
     */
    override fun setLocalExpirationAlertShown(time: Long) = appSettings.setLongValue(server, time)
    /**
     * Both notification setters write the same per-user flag.
     */
    override fun setSetsNotifications(enabled: Boolean) = appSettings.setEnabled(user, server, enabled)
    override fun setNotificationsEnabled(enabled: Boolean) = appSettings.setEnabled(user, server, enabled)
    /**
     * Stores the inverse, so going offline turns the showing of units off.
     */
    override fun setOfflineMode(offline: Boolean) = sessionLocal.setShowUnits(!offline)

    /**
     * The host and the token must both equal the stored values exactly, so the strings must match
     * character for character.
     */
    override fun checkCredentials(serverUrl: String, token: String, remainingTime: String): Boolean =
        serverUrl == sessionLocal.getSessionHost() && token == sessionLocal.getToken()

    // Ends of the session.
    override fun logout(reason: String, force: Boolean) {
        val sid = getSessionToken()
        // With no session id there is no remote session to close, so only the local data is wiped.
        if (sid.isNotEmpty()) {
            try {
                // If this throws and force is set, the error is swallowed and the local wipe still
                // runs. Without force, the exception propagates and clearUserData is skipped.
                sessionRemote.clearSessionKey(sid)
            } catch (e: Exception) {
                if (!force) throw e
            }
        }
        clearUserData()
    }

    /** Wipes the stored session: preferences, monitored units, units and tracks. */
    override fun clearUserData() = sessionLocal.reset()
    /**
     * clearUserData, resetSession and clearAll all run the same sessionLocal.reset. clearLocalData
     * empties only the stored units, and resetSettings only the app settings.
     */
    override fun resetSession() = sessionLocal.reset()
    override fun clearAll() = sessionLocal.reset()
    override fun clearLocalData() = itemLocal.clear()
    override fun resetSettings() = appSettings.clearAll()
}
