/*
 * Wraps one private SharedPreferences file with typed getters and setters for session, locale and
 * time zone, list, map and video stream values. Every setter goes through edit, which batches its
 * puts in one editor and applies them, so later reads in the same process see the new values at
 * once. Absent keys fall back to fixed defaults or, through longOrNull and json, to null, and
 * structured values are stored as Gson JSON text. clearAll removes every key, the per-unit stream
 * keys included.
 */
package com.jalberix.bravaro.local.preferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.MapCameraPositionData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import java.util.Locale

/**
 * The session's stored values: the logged-in user and session, the user's time zone and daylight
 * saving periods, the monitored-unit settings, list and map settings and the video stream
 * settings of units. Kept in the "session_preferences" file, which clearAll empties at logout.
 */
class PreferencesStore(context: Context) {

    /**
     * Opened once per store; every key below lives in this one file.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    /**
     * Shared by json and putJson; the TypeToken passed to json carries the generic type Gson
     * needs.
     */
    private val gson = Gson()

    /**
     * Runs block on a fresh editor and applies it: the in-memory values change immediately, the
     * disk write happens in the background, and all puts of one block land together.
     */
    private fun edit(block: SharedPreferences.Editor.() -> Unit) = preferences.edit().apply(block).apply()

    /**
     * Checking contains first tells a stored 0 apart from an absent key, which gives null.
     */
    private fun longOrNull(key: String): Long? = if (preferences.contains(key)) preferences.getLong(key, 0L) else null

    /**
     * Removing on null makes a later longOrNull read return null rather than a stale id.
     */
    private fun putLongOrRemove(key: String, value: Long?) = edit { if (value == null) remove(key) else putLong(key, value) }

    /**
     * An absent key reads as an empty string, never null.
     */
    private fun string(key: String): String = preferences.getString(key, "").orEmpty()

    /**
     * An absent key gives null; stored text that does not match the type makes Gson throw instead.
     */
    private fun <T> json(key: String, type: TypeToken<T>): T? = preferences.getString(key, null)?.let { gson.fromJson(it, type.type) }

    /**
     * null removes the key, so json later returns null for it.
     */
    private fun putJson(key: String, value: Any?) = edit { if (value == null) remove(key) else putString(key, gson.toJson(value)) }

    /**
     * Absent flags read as default, false unless the caller passes true.
     */
    private fun flag(key: String, default: Boolean = false): Boolean = preferences.getBoolean(key, default)

    private fun setFlag(key: String, value: Boolean) = edit { putBoolean(key, value) }

    /**
     * Clears every key of the file, login flag and per-unit stream settings included; like edit,
     * it is applied asynchronously.
     */
    fun clearAll() = preferences.edit().clear().apply()

    /** Stores the logged-in session: session and user ids, user name, server time and time zone, server address. */
    fun setSessionData(session: SessionData) = edit {
        putLong(KEY_USER_ID, session.user.id)
        putString(KEY_LOGIN, session.user.name)
        putString(KEY_DISPLAY_NAME, session.user.name)
        // Stored under the server time key that getTimestamp reads.
        putLong(KEY_TIMESTAMP, session.sessionStartTime)
        putString(KEY_SESSION_HOST, session.baseUrl)
        putString(KEY_VIDEO_URL, session.videoApiUrl)
        // Written only when the user has a time zone; otherwise the earlier stored value stays,
        // and with none getRawTimeZoneOffset reads 0.
        session.user.property.timeZone?.let { putInt(KEY_TIME_ZONE, it) }
        putBoolean(KEY_PREMIUM, session.user.unlimited)
    }

    /**
     * An empty string means no session id is stored.
     */
    fun getSessionId(): String = string(KEY_SESSION_ID)
    fun setSessionId(sessionId: String) = edit { putString(KEY_SESSION_ID, sessionId) }
    fun setGisSessionId(gisSessionId: String) = edit { putString(KEY_GIS_SESSION_ID, gisSessionId) }
    fun getSessionHost(): String = string(KEY_SESSION_HOST)
    /**
     * Kept under its own key, separate from the server time set at login.
     */
    fun setSessionStartTime(time: Long) = edit { putLong(KEY_SESSION_START, time) }
    /**
     * 0 stands for no stored user, as for the creator and resource ids below.
     */
    fun getUserId(): Long = preferences.getLong(KEY_USER_ID, 0L)
    fun getLogin(): String = string(KEY_LOGIN)
    fun getEmail(): String = string(KEY_EMAIL)
    fun isEmailSaved(): Boolean = flag(KEY_EMAIL_SAVED)
    /**
     * Unlike getLogin, an absent display name gives null rather than an empty string.
     */
    fun getDisplayName(): String? = preferences.getString(KEY_DISPLAY_NAME, null)
    fun getAvatarUrl(): String? = preferences.getString(KEY_AVATAR_URL, null)
    fun getCreatorId(): Long = preferences.getLong(KEY_CREATOR_ID, 0L)
    fun getResourceId(): Long = preferences.getLong(KEY_RESOURCE_ID, 0L)
    fun setResourceId(id: Long) = edit { putLong(KEY_RESOURCE_ID, id) }
    fun setUserAccessLevel(level: Long) = edit { putLong(KEY_ACCESS_LEVEL, level) }
    fun getToken(): String = string(KEY_TOKEN)
    fun setToken(token: String) = edit { putString(KEY_TOKEN, token) }
    fun isPremium(): Boolean = flag(KEY_PREMIUM)
    fun isReadOnly(): Boolean = flag(KEY_READ_ONLY)
    fun isSubscribed(): Boolean = flag(KEY_SUBSCRIBED)

    fun isLoggedIn(): Boolean = flag(KEY_LOGGED_IN)
    /**
     * Called without an argument it marks the user as logged in.
     */
    fun setLoggedIn(loggedIn: Boolean = true) = setFlag(KEY_LOGGED_IN, loggedIn)
    fun isRemembered(): Boolean = flag(KEY_REMEMBER_ME)
    fun setRememberMe(remember: Boolean) = setFlag(KEY_REMEMBER_ME, remember)
    fun getAutoLogin(): Boolean = flag(KEY_AUTO_LOGIN)
    /**
     * 0 when no login time was stored.
     */
    fun getLastLoginTime(): Long = preferences.getLong(KEY_LAST_LOGIN_TIME, 0L)
    fun setLastLoginTime(time: Long) = edit { putLong(KEY_LAST_LOGIN_TIME, time) }
    fun getLastSyncTime(): Long = preferences.getLong(KEY_LAST_SYNC_TIME, 0L)
    /**
     * null until an id has been stored under the key, as for the last group id.
     */
    fun getLastAccessId(): Long? = longOrNull(KEY_LAST_ACCESS_ID)
    fun getLastGroupId(): Long? = longOrNull(KEY_LAST_GROUP_ID)

    /** The server time (s), as of the login. */
    fun getTimestamp(): Long = preferences.getLong(KEY_TIMESTAMP, 0L)

    /** The user's time zone: offset (s) in the low 16 bits, bit 31 its sign, DST flags above. */
    fun getRawTimeZoneOffset(): Int = preferences.getInt(KEY_TIME_ZONE, 0)

    /** The DST flags are read from the same time zone value. */
    fun getPageSize(): Int = getRawTimeZoneOffset()
    /** The offset (s) alone: the low 16 bits, negative when bit 31 is set. */
    fun getTimeZoneOffsetSeconds(): Int = getRawTimeZoneOffset().let { if (it < 0) (it and 0xFFFF) or 0xFFFF0000.toInt() else it and 0xFFFF }
    /**
     * Hours of the decoded offset, e.g. a raw value of 3600 gives 1.0, and a raw 0x8000F1F0, with
     * bit 31 set, is sign-extended to -3600 and gives -1.0; the default 0 gives 0.0.
     */
    fun getTimeOffset(): Double? = getTimeZoneOffsetSeconds().toDouble() / 3600
    /**
     * Each DST and standard-time bound reads as null until its own setter has run; the four are
     * stored independently.
     */
    fun getDstStart(): Long? = longOrNull(KEY_DST_START)
    fun setDstStart(time: Long) = edit { putLong(KEY_DST_START, time) }
    fun getDstEnd(): Long? = longOrNull(KEY_DST_END)
    fun setDstEnd(time: Long) = edit { putLong(KEY_DST_END, time) }
    fun getStdStart(): Long? = longOrNull(KEY_STD_START)
    fun setStdStart(time: Long) = edit { putLong(KEY_STD_START, time) }
    fun getStdEnd(): Long? = longOrNull(KEY_STD_END)
    fun setStdEnd(time: Long) = edit { putLong(KEY_STD_END, time) }
    /**
     * An absent format reads as an empty string.
     */
    fun getDateTimeFormat(): String = string(KEY_DATE_TIME_FORMAT)
    fun setDateTimeFormat(format: String) = edit { putString(KEY_DATE_TIME_FORMAT, format) }
    fun setCountryCode(code: String) = edit { putString(KEY_COUNTRY_CODE, code) }
    fun getMeasureSystem(): String = string(KEY_MEASURE_SYSTEM)

    /** The app's language; while it differs from the stored locale the session is on its first run. */
    fun getLanguage2(): String = preferences.getString(KEY_LANGUAGE, null) ?: Locale.getDefault().language
    fun getLocale(): String = string(KEY_LOCALE)
    fun setLocale(locale: String) = edit { putString(KEY_LOCALE, locale) }

    /** The monitored-unit settings: {"m": major version, "e": {"<group>_<item>": flag}}. */
    fun getUnitSettingsJson(): String? = preferences.getString(KEY_UNIT_SETTINGS, null)

    /** The unit groups as a JSON array of "<group>_<item>" entries. */
    fun getUnitGroupsJson(): String? = preferences.getString(KEY_UNIT_GROUPS, null)
    /**
     * Stored as a JSON object whose Long keys are written as names and read back as Long.
     */
    fun getUnitGroupLinks(): Map<Long, Long>? = json(KEY_UNIT_GROUP_LINKS, object : TypeToken<Map<Long, Long>>() {})
    fun setUnitGroupLinks(links: Map<Long, Long>?) = putJson(KEY_UNIT_GROUP_LINKS, links)
    /**
     * An unset mode is passed to fromMode as null.
     */
    fun getMonitoringMode(): MonitoringMode = MonitoringMode.fromMode(preferences.getString(KEY_MONITORING_MODE, null))
    /**
     * Stores the mode's own string, the value fromMode reads back.
     */
    fun setMonitoringMode(mode: MonitoringMode) = edit { putString(KEY_MONITORING_MODE, mode.mode) }
    fun getDefaultUnitId(): Long? = longOrNull(KEY_DEFAULT_UNIT)
    /**
     * Writes the same key that getDefaultUnitId reads; null removes it.
     */
    fun setHomeUnitId(id: Long?) = putLongOrRemove(KEY_DEFAULT_UNIT, id)
    /**
     * null when no group is selected; setSelectedGroupId(null) removes it.
     */
    fun getSelectedGroupId(): Long? = longOrNull(KEY_SELECTED_GROUP)
    fun setSelectedGroupId(id: Long?) = putLongOrRemove(KEY_SELECTED_GROUP, id)
    fun getUnitCount(): Int = preferences.getInt(KEY_UNIT_COUNT, 0)
    /**
     * Parses the whole stored map on every call; a unit missing from it, or no map at all, gives
     * position 0.
     */
    fun getUnitPosition(id: Long): Int = json(KEY_UNIT_POSITIONS, object : TypeToken<Map<Long, Int>>() {})?.get(id) ?: 0
    /**
     * Replaces the whole map, so positions not passed in are dropped.
     */
    fun setUnitPositions(positions: Map<Long, Int>) = putJson(KEY_UNIT_POSITIONS, positions)
    fun getSortKey(): String? = preferences.getString(KEY_SORT_KEY, null)
    fun getSortDirection(): String? = preferences.getString(KEY_SORT_DIRECTION, null)
    /**
     * null when no order was ever set, which a stored 0 cannot express.
     */
    fun getSortOrder(): Int? = if (preferences.contains(KEY_SORT_ORDER)) preferences.getInt(KEY_SORT_ORDER, 0) else null
    fun setSortOrder(order: Int) = edit { putInt(KEY_SORT_ORDER, order) }
    fun getListMode(): Int = preferences.getInt(KEY_LIST_MODE, 0)
    /**
     * Defaults to one column when nothing is stored.
     */
    fun getColumnCount(): Int = preferences.getInt(KEY_COLUMN_COUNT, 1)
    fun isShowUnits(): Boolean = flag(KEY_SHOW_UNITS, true)
    fun setShowUnits(show: Boolean) = setFlag(KEY_SHOW_UNITS, show)
    fun setShowHidden(show: Boolean) = setFlag(KEY_SHOW_HIDDEN, show)
    fun setSelectedTab(tab: String) = edit { putString(KEY_SELECTED_TAB, tab) }
    fun isCompactMode(): Boolean = flag(KEY_COMPACT_MODE)
    fun setCompactMode(compact: Boolean) = setFlag(KEY_COMPACT_MODE, compact)
    fun getRefreshInterval(): Int = preferences.getInt(KEY_UPDATE_FREQUENCY, 0)
    fun setRefreshInterval(interval: Int) = edit { putInt(KEY_UPDATE_FREQUENCY, interval) }
    /**
     * Auto refresh, notifications, vibration, sound and location default to on; silent, offline
     * and the theme flags default to off.
     */
    fun isAutoRefresh(): Boolean = flag(KEY_AUTO_REFRESH, true)
    fun isNotificationsEnabled(): Boolean = flag(KEY_NOTIFICATIONS, true)
    fun isVibrationEnabled(): Boolean = flag(KEY_VIBRATION, true)
    fun isSoundEnabled(): Boolean = flag(KEY_SOUND, true)
    fun isSilent(): Boolean = flag(KEY_SILENT)
    fun isOffline(): Boolean = flag(KEY_OFFLINE)
    fun isLocationEnabled(): Boolean = flag(KEY_LOCATION, true)
    fun isHighContrast(): Boolean = flag(KEY_HIGH_CONTRAST)
    fun isDarkTheme(): Boolean = flag(KEY_DARK_THEME)
    /**
     * Unlike the map providers and profile types below, the app list stays null when absent
     * instead of becoming empty.
     */
    fun getMobileApps(): List<MobileAppData>? = json(KEY_MOBILE_APPS, object : TypeToken<List<MobileAppData>>() {})
    fun setMobileApps(apps: List<MobileAppData>?) = putJson(KEY_MOBILE_APPS, apps)
    fun getMapProviders(): List<MapProviderData> = json(KEY_MAP_PROVIDERS, object : TypeToken<List<MapProviderData>>() {}).orEmpty()
    fun setMapProviders(providers: List<MapProviderData>) = putJson(KEY_MAP_PROVIDERS, providers)
    fun getProfileTypeItems(): List<List<ProfileTypeLibraryItemData>> =
        json(KEY_PROFILE_TYPES, object : TypeToken<List<List<ProfileTypeLibraryItemData>>>() {}).orEmpty()
    fun setProfileTypes(types: List<List<ProfileTypeLibraryItemData>>) = putJson(KEY_PROFILE_TYPES, types)

    // The user's map settings from the server's user properties.
    fun getMapType(): Int = preferences.getInt(KEY_MAP_LAYER, 0)
    /**
     * getMapType reads this same key.
     */
    fun setMapLayer(layer: Int) = edit { putInt(KEY_MAP_LAYER, layer) }
    fun setMapSettings(settings: String) = edit { putString(KEY_MAP_SETTINGS, settings) }
    /**
     * The number is stored as its decimal text, so getMapSettings then returns e.g. "3" for 3.
     */
    fun setMapSettings(settings: Int) = setMapSettings(settings.toString())
    fun getMapSettings(): String? = preferences.getString(KEY_MAP_SETTINGS, null)
    /**
     * null when no camera position is stored or its zoom is null; otherwise the zoom widened to
     * Double.
     */
    fun getMapZoom(): Double? = json(KEY_MAP_CAMERA, object : TypeToken<MapCameraPositionData>() {})?.zoom?.toDouble()
    /**
     * Passing null removes the saved camera.
     */
    fun saveMapCameraPosition(position: MapCameraPositionData?) = putJson(KEY_MAP_CAMERA, position)
    fun isGeofenceInsteadAddress(): Boolean = flag(KEY_GEOFENCE_AS_ADDRESS)
    fun setGeofenceInsteadAddress(enabled: Boolean) = setFlag(KEY_GEOFENCE_AS_ADDRESS, enabled)
    fun setShowDirection(show: Boolean) = setFlag(KEY_SHOW_DIRECTION, show)
    fun setMoveDuration(duration: Int) = edit { putInt(KEY_MOVE_DURATION, duration) }
    fun setGeoDataSource(source: Int) = edit { putInt(KEY_GEODATA_SOURCE, source) }
    /**
     * null removes the key rather than storing a value.
     */
    fun setGprsDuration(duration: Int?) = edit { if (duration == null) remove(KEY_GPRS_DURATION) else putInt(KEY_GPRS_DURATION, duration) }
    /**
     * putString with null removes the key, as putJson does for null.
     */
    fun setZlg(value: String?) = edit { putString(KEY_ZLG, value) }
    fun setZnsn(value: String?) = edit { putString(KEY_ZNSN, value) }
    fun setMapZones(value: String?) = edit { putString(KEY_MAP_ZONES, value) }
    fun setMapZonesOld(value: String?) = edit { putString(KEY_MAP_ZONES_OLD, value) }

    // Video streams shown per unit, and per unit and video file.
    fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData? =
        json(KEY_STREAMS + unitId, object : TypeToken<UnitStreamsSettingsData>() {})
    /**
     * Keyed by unit, e.g. unit 42 uses "streams_42"; clearAll removes these keys with the rest.
     */
    fun saveStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData) = putJson(KEY_STREAMS + unitId, settings)
    /**
     * Keyed "streams_<unitId>_<fileTimestamp>"; a missing entry gives null, with no fallback to
     * the unit's own settings.
     */
    fun getStreamsSettingsFor(unitId: Long, fileTimestamp: String): UnitStreamsSettingsData? =
        json(KEY_STREAMS + unitId + "_" + fileTimestamp, object : TypeToken<UnitStreamsSettingsData>() {})
    /**
     * Overwrites only that file's entry.
     */
    fun saveStreamsSettingsFor(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettingsData) =
        putJson(KEY_STREAMS + unitId + "_" + fileTimestamp, settings)

    /**
     * The key strings are what the file stores: renaming one leaves values under the old name
     * unread.
     */
    private companion object {
        const val FILE = "session_preferences"
        const val KEY_SESSION_ID = "session_id"
        const val KEY_GIS_SESSION_ID = "gis_session_id"
        const val KEY_SESSION_HOST = "session_host"
        const val KEY_VIDEO_URL = "video_url"
        const val KEY_SESSION_START = "session_start_time"
        const val KEY_USER_ID = "user_id"
        const val KEY_LOGIN = "login"
        const val KEY_EMAIL = "email"
        const val KEY_EMAIL_SAVED = "email_saved"
        const val KEY_DISPLAY_NAME = "display_name"
        const val KEY_AVATAR_URL = "avatar_url"
        const val KEY_CREATOR_ID = "creator_id"
        const val KEY_RESOURCE_ID = "resource_id"
        const val KEY_ACCESS_LEVEL = "user_access_level"
        const val KEY_TOKEN = "token"
        const val KEY_PREMIUM = "premium"
        const val KEY_READ_ONLY = "read_only"
        const val KEY_SUBSCRIBED = "subscribed"
        const val KEY_LOGGED_IN = "logged_in"
        const val KEY_REMEMBER_ME = "remember_me"
        const val KEY_AUTO_LOGIN = "auto_login"
        const val KEY_LAST_LOGIN_TIME = "last_login_time"
        const val KEY_LAST_SYNC_TIME = "last_sync_time"
        const val KEY_LAST_ACCESS_ID = "last_access_id"
        const val KEY_LAST_GROUP_ID = "last_group_id"
        const val KEY_TIMESTAMP = "server_time"
        const val KEY_TIME_ZONE = "time_zone"
        const val KEY_DST_START = "dst_start"
        const val KEY_DST_END = "dst_end"
        const val KEY_STD_START = "std_start"
        const val KEY_STD_END = "std_end"
        const val KEY_DATE_TIME_FORMAT = "date_time_format"
        const val KEY_COUNTRY_CODE = "country_code"
        const val KEY_MEASURE_SYSTEM = "measure_system"
        const val KEY_LANGUAGE = "language"
        const val KEY_LOCALE = "locale"
        const val KEY_UNIT_SETTINGS = "unit_settings"
        const val KEY_UNIT_GROUPS = "unit_groups"
        const val KEY_UNIT_GROUP_LINKS = "unit_group_links"
        const val KEY_MONITORING_MODE = "monitoring_mode"
        const val KEY_DEFAULT_UNIT = "default_unit_id"
        const val KEY_SELECTED_GROUP = "selected_group_id"
        const val KEY_UNIT_COUNT = "unit_count"
        const val KEY_UNIT_POSITIONS = "unit_positions"
        const val KEY_SORT_KEY = "sort_key"
        const val KEY_SORT_DIRECTION = "sort_direction"
        const val KEY_SORT_ORDER = "sort_order"
        const val KEY_LIST_MODE = "list_mode"
        const val KEY_COLUMN_COUNT = "column_count"
        const val KEY_SHOW_UNITS = "show_units"
        const val KEY_SHOW_HIDDEN = "show_hidden"
        const val KEY_SELECTED_TAB = "selected_tab"
        const val KEY_COMPACT_MODE = "compact_mode"
        const val KEY_UPDATE_FREQUENCY = "update_frequency"
        const val KEY_AUTO_REFRESH = "auto_refresh"
        const val KEY_NOTIFICATIONS = "notifications"
        const val KEY_VIBRATION = "vibration"
        const val KEY_SOUND = "sound"
        const val KEY_SILENT = "silent"
        const val KEY_OFFLINE = "offline"
        const val KEY_LOCATION = "location"
        const val KEY_HIGH_CONTRAST = "high_contrast"
        const val KEY_DARK_THEME = "dark_theme"
        const val KEY_MOBILE_APPS = "mobile_apps"
        const val KEY_MAP_PROVIDERS = "map_providers"
        const val KEY_PROFILE_TYPES = "profile_types"
        const val KEY_MAP_LAYER = "map_layer"
        const val KEY_MAP_SETTINGS = "map_settings"
        const val KEY_MAP_CAMERA = "map_camera"
        const val KEY_GEOFENCE_AS_ADDRESS = "geofence_as_address"
        const val KEY_SHOW_DIRECTION = "show_direction"
        const val KEY_MOVE_DURATION = "move_duration"
        const val KEY_GEODATA_SOURCE = "geodata_source"
        const val KEY_GPRS_DURATION = "gprs_duration"
        const val KEY_ZLG = "zlg"
        const val KEY_ZNSN = "znsn"
        const val KEY_MAP_ZONES = "map_zones"
        const val KEY_MAP_ZONES_OLD = "map_zones_old"
        const val KEY_STREAMS = "streams_"
    }
}
