/*
 * Implements AppSettingsLocal on top of Android SharedPreferences, with almost every method
 * reading or writing one key in the private "app_pref" file. Per-unit values use keys built by
 * concatenating a fixed prefix, the server URL and the unit id, so a getter and a setter share a
 * value only when their key prefixes match, whatever their method names. Structured settings are
 * stored as Gson JSON strings and decoded with TypeTokens, and an empty or missing string counts
 * as absent. A few methods instead read package info, resources, assets, Play Services
 * availability or a separate preferences file that holds a generated install id. Writes go through
 * apply(), so they reach disk asynchronously while later reads in memory see them at once.
 */
package com.jalberix.bravaro.local.preferences

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import app.settings2.AppSettingsLocal
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.InfoSectionItemData
import com.jalberix.bravaro.data.model.MonitoringCardSettingsData
import com.jalberix.bravaro.data.model.NavigationMenuItemData
import com.jalberix.bravaro.data.model.ReportExecutionPropertiesData
import com.jalberix.bravaro.data.model.TrackCardConfigurationData
import com.jalberix.bravaro.data.model.UnitCardConfigurationData
import com.jalberix.bravaro.data.model.UnitIconData
import com.google.android.gms.common.GoogleApiAvailability
import theme.ThemeHelper
import ui.AppFeatureFlags
import java.util.UUID

/**
 * Example of a per-unit key: prefix "key_show_driver_feedback", serverUrl "srv" and id 12 give
 * "key_show_driver_feedbacksrv12"; no separator is put between the parts.
 */
class AppPreferences(private val context: Context) : AppSettingsLocal {

    companion object {
        /**
         * Only showIntroKey is read from this file, inside isAnalyticsEnabled; nothing in this
         * class writes to it.
         */
        private const val settingsPreferencesFile = "settings_preferences"
        private const val showIntroKey = "show_intro"
    }

    /**
     * Backing store for nearly every getter and setter below; the default passed to each get call
     * is what callers see until the matching setter runs.
     */
    private val appPreferences: SharedPreferences =
        context.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
    private val settingsPreferences: SharedPreferences =
        context.getSharedPreferences(settingsPreferencesFile, Context.MODE_PRIVATE)
    private val gson = Gson()

    /**
     * Each token is an anonymous subclass so the generic element type survives erasure; without it
     * Gson would build lists of LinkedTreeMap instead of the data classes.
     */
    private fun navigationMenuItemsTypeToken(): TypeToken<MutableList<NavigationMenuItemData>> {
        return object : TypeToken<MutableList<NavigationMenuItemData>>() {}
    }

    private fun infoSectionTypeToken(): TypeToken<MutableList<InfoSectionItemData>> {
        return object : TypeToken<MutableList<InfoSectionItemData>>() {}
    }

    private fun unitIconsTypeToken(): TypeToken<MutableList<UnitIconData>> {
        return object : TypeToken<MutableList<UnitIconData>>() {}
    }

    /**
     * Declaring Int values makes Gson return Int counts instead of the Double it picks for untyped
     * JSON numbers.
     */
    private fun mostUsedAppsTypeToken(): TypeToken<Map<String, Int>> {
        return object : TypeToken<Map<String, Int>>() {}
    }

    /**
     * Writes the same key that getUserId reads.
     */
    override fun setSessionId(value: Long) {
        with(appPreferences.edit()) {
            putLong("date_of_last_account_expiration_alert", value)
            apply()
        }
    }

    /**
     * Stays false until clearCache stores true under this key.
     */
    override fun isNotificationsEnabled(): Boolean {
        return appPreferences.getBoolean("key_is_rooted_device_analytics_event_sent", false)
    }

    /**
     * True only when both flags are unset or set true; setFirstStart(false) alone makes it false.
     * Example: with both keys unset the result is true && true = true.
     */
    override fun isAnalyticsEnabled(): Boolean {
        return appPreferences.getBoolean("app_first_start", true)
                && settingsPreferences.getBoolean(showIntroKey, true)
    }

    /**
     * Sets the flag isNotificationsEnabled reads; no method here resets it to false.
     */
    override fun clearCache() {
        with(appPreferences.edit()) {
            putBoolean("key_is_rooted_device_analytics_event_sent", true)
            apply()
        }
    }

    override fun getUserId(): Long {
        return appPreferences.getLong("date_of_last_account_expiration_alert", 0)
    }

    override fun isDarkTheme(): Boolean {
        return ThemeHelper.isDarkTheme()
    }

    /**
     * Paired with setUnitLong, which writes the same per-unit key; 0 when never set.
     */
    override fun getTimestamp(id: Long, serverUrl: String): Long {
        return appPreferences.getLong("key_last_sensors_feedback_date" + serverUrl + id, 0L)
    }

    /**
     * Read back by isFirstLaunch.
     */
    override fun setNotificationsEnabled(value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_never_show_rate_dialog", value)
            apply()
        }
    }

    /**
     * Written by setUnitString; orEmpty turns a null result into "".
     */
    override fun getUnitName(id: Long, serverUrl: String): String {
        return appPreferences.getString("key_checked_notification_name_for_filtering" + serverUrl + id, "").orEmpty()
    }

    override fun getServer(): String {
        return context.packageName
    }

    /**
     * Starts true for every unit and turns false once clearDriverFeedback runs for that unit and
     * server; no method here sets it back to true.
     */
    override fun isPinned(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_show_driver_feedback" + serverUrl + id, true)
    }

    override fun clearDriverFeedback(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putBoolean("key_show_driver_feedback" + serverUrl + id, false)
            apply()
        }
    }

    override fun setAnalytics(value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_never_show_survey_dialog", value)
            apply()
        }
    }

    /**
     * Reads the flag setAnalytics writes.
     */
    override fun isPushEnabled(): Boolean {
        return appPreferences.getBoolean("key_never_show_survey_dialog", false)
    }

    /**
     * Written by setUnitStamp.
     */
    override fun getUnitStamp(id: Long, serverUrl: String): Long {
        return appPreferences.getLong("key_sensors_first_click" + serverUrl + id, 0L)
    }

    /**
     * Read by isUnitHidden, which defaults to true.
     */
    override fun setUnitFlag(id: Long, serverUrl: String, value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_show_icon_tooltip" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * Stores false for the per-unit flag isPinnedCard reads, whose default is true.
     */
    override fun clearUnit(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putBoolean("key_show_promo_for_icons" + serverUrl + id, false)
            apply()
        }
    }

    /**
     * Returns false for exactly two hardcoded application ids and true for any other build.
     */
    override fun isVibrationOn(): Boolean {
        val appId = context.packageName
        return appId != "com.jalberix.bravaro_client" && appId != "com.jalberix.bravaro_local_1504"
    }

    override fun setUnitString(id: Long, serverUrl: String, checkedNotificationName: String) {
        with(appPreferences.edit()) {
            putString("key_checked_notification_name_for_filtering" + serverUrl + id, checkedNotificationName)
            apply()
        }
    }

    /**
     * Counter raised by incrementUnitIndex; 0 before the first increment.
     */
    override fun getUnitIndex(id: Long, serverUrl: String): Int {
        return appPreferences.getInt("key_driver_assignment_count" + serverUrl + id, 0)
    }

    /**
     * Reads the current count and stores it plus one. Example: a stored 2 becomes 3; an unset
     * counter becomes 1.
     */
    override fun incrementUnitIndex(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putInt("key_driver_assignment_count" + serverUrl + id, getUnitIndex(id, serverUrl) + 1)
            apply()
        }
    }

    /**
     * Turns off the flag hasUnitFlag reads, whose default is true.
     */
    override fun removeUnit(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putBoolean("key_show_sensors_feedback" + serverUrl + id, false)
            apply()
        }
    }

    /**
     * Read back by isMigrated.
     */
    override fun setDebug(value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_settings_clustering_already_changed", value)
            apply()
        }
    }

    override fun isMigrated(): Boolean {
        return appPreferences.getBoolean("key_settings_clustering_already_changed", false)
    }

    /**
     * isGooglePlayServicesAvailable returns ConnectionResult.SUCCESS (0) only when Play Services
     * is usable, so "fcm" is reported just in that case and null otherwise.
     */
    override fun getRegion(): String? {
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0)
            "fcm" else null
    }

    /**
     * The stored value is what getUpdatedAt returns.
     */
    override fun removeSession(value: Long) {
        with(appPreferences.edit()) {
            putLong("key_last_post_login_date", value)
            apply()
        }
    }

    /**
     * Read back by getLastUpdateDate, default 0.
     */
    override fun setTimestamp(value: Long) {
        with(appPreferences.edit()) {
            putLong("key_last_update_date", value)
            apply()
        }
    }

    override fun getLastUpdateDate(): Long {
        return appPreferences.getLong("key_last_update_date", 0L)
    }

    /**
     * Written by setVersion; 0 when nothing is stored.
     */
    override fun getVersionOrNull(): Int {
        return appPreferences.getInt("key_app_version_to_skip", 0)
    }

    /**
     * Returns the installed versionName, or "unknown" when it is null or the package lookup fails.
     */
    override fun getUserName(): String {
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return pInfo.versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            return "unknown"
        }
    }

    /**
     * Read by getLastIdOrNull.
     */
    override fun setLastLaunch(value: Long) {
        with(appPreferences.edit()) {
            putLong("app_version", value)
            apply()
        }
    }

    override fun setUnitLong(id: Long, serverUrl: String, value: Long) {
        with(appPreferences.edit()) {
            putLong("key_last_sensors_feedback_date" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * Raised by resetUnitSettings; 0 before the first increment.
     */
    override fun getUnitRank(id: Long, serverUrl: String): Int {
        return appPreferences.getInt("key_sensors_click_count" + serverUrl + id, 0)
    }

    /**
     * getLong returns a primitive, so an unset key yields Long.MIN_VALUE rather than null.
     */
    override fun getLastIdOrNull(): Long? {
        return appPreferences.getLong("app_version", Long.MIN_VALUE)
    }

    /**
     * Adds one to the counter getUnitRank reads, e.g. 0 becomes 1; nothing here sets it back to
     * zero.
     */
    override fun resetUnitSettings(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putInt("key_sensors_click_count" + serverUrl + id, getUnitRank(id, serverUrl) + 1)
            apply()
        }
    }

    /**
     * True by default; clearInfo stores false for the same unit and server.
     */
    override fun hasUnitCard(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_show_promo_for_customizable_unit_card" + serverUrl + id, true)
    }

    /**
     * Read back by getVersionOrNull.
     */
    override fun setVersion(value: Int) {
        with(appPreferences.edit()) {
            putInt("key_app_version_to_skip", value)
            apply()
        }
    }

    /**
     * Written by setNotificationsEnabled.
     */
    override fun isFirstLaunch(): Boolean {
        return appPreferences.getBoolean("key_never_show_rate_dialog", false)
    }

    /**
     * Written by setLastSync.
     */
    override fun getLastSyncTime(): Long {
        return appPreferences.getLong("key_rate_later_date", 0L)
    }

    /**
     * True while nothing is stored under this key, because the default -1 comes back, and also
     * after setCount(-1); any other stored value makes it false.
     */
    override fun isOffline(): Boolean {
        return appPreferences.getInt("ringtone_id", -1) == -1
    }

    /**
     * Read back by getRevisionStatus.
     */
    override fun setUnitTime(id: Long, serverUrl: String, value: Long) {
        with(appPreferences.edit()) {
            putLong("key_last_driver_feedback_date" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * The same key backs isOffline (default -1) and getCounterValue (default 0), so an unset key
     * reads differently through each of them.
     */
    override fun setCount(value: Int) {
        with(appPreferences.edit()) {
            putInt("ringtone_id", value)
            apply()
        }
    }

    /**
     * Defaults to (0, 1) when neither key has been written.
     */
    override fun getRange(): Pair<Int, Int> {
        val first = appPreferences.getInt("key_unit_info_tab", 0)
        val second = appPreferences.getInt("key_unit_info_tab_state", 1)
        return Pair(first, second)
    }

    /**
     * Post-increments a counter stored under the bare id string, with no prefix, and returns the
     * new value. Example: the first call for id 42 stores and returns 1, and the next returns 2.
     */
    override fun getUnitCount(id: Long): Int {
        val lastPosition = appPreferences.getInt(id.toString(), 0)
        with(appPreferences.edit()) {
            putInt(id.toString(), lastPosition + 1)
            apply()
        }
        return lastPosition + 1
    }

    /**
     * Both halves go through one editor, so they are applied together.
     */
    override fun setRange(tab: Pair<Int, Int>) {
        with(appPreferences.edit()) {
            putInt("key_unit_info_tab", tab.first)
            putInt("key_unit_info_tab_state", tab.second)
            apply()
        }
    }

    /**
     * The stored token is withheld when Play Services is unavailable: the result is then "" even
     * if setPushToken saved one.
     */
    override fun getPushToken(): String {
        return if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
            appPreferences.getString("fcm_token", "").orEmpty()
        } else {
            ""
        }
    }

    /**
     * Stored regardless of Play Services availability; getPushToken decides whether to expose it.
     */
    override fun setPushToken(token: String) {
        with(appPreferences.edit()) {
            putString("fcm_token", token)
            apply()
        }
    }

    /**
     * Becomes true once clearAll runs; false before that.
     */
    override fun isTokenValid(): Boolean {
        return appPreferences.getBoolean("key_policy_accepted", false)
    }

    /**
     * Looks up the "app_name" string resource by name at runtime; if it did not exist,
     * getIdentifier would return 0 and getString would throw Resources.NotFoundException.
     */
    override fun getBaseUrl(): String {
        val stringId = context.resources.getIdentifier("app_name", "string", context.packageName)
        return context.getString(stringId)
    }

    /**
     * Generates a random UUID on the first call and keeps it in its own "PREF_UNIQUE_ID" file, so
     * later calls return the same id until app data is cleared.
     */
    override fun getServerUrl(): String {
        val sharedPrefs = context.getSharedPreferences(
            "PREF_UNIQUE_ID", Context.MODE_PRIVATE
        )
        var uniqueID = sharedPrefs.getString("PREF_UNIQUE_ID", null)

        if (uniqueID == null) {
            uniqueID = UUID.randomUUID().toString()
            val editor = sharedPrefs.edit()
            editor.putString("PREF_UNIQUE_ID", uniqueID)
            // commit writes synchronously, so the id is on disk before it is returned.
            editor.commit()
        }

        return uniqueID
    }

    /**
     * Written by setLongValue under the same server-suffixed key.
     */
    override fun getLongByKey(serverUrl: String): Long {
        val value = appPreferences.getLong("date_last_local_expiration_alert$serverUrl", 0)
        return value
    }

    /**
     * Reads the deprecated Int versionCode widened to Long; the safe calls give null if the
     * package manager or the info is null, and a failed lookup returns the constant below.
     */
    override fun getOptionalUserId(): Long? {
        return try {
            val pInfo = context.packageManager?.getPackageInfo(context.packageName, 0)
            pInfo?.versionCode?.toLong()
        } catch (e: PackageManager.NameNotFoundException) {
            -2147483648L
        }
    }

    /**
     * Read back by getAppStartCount.
     */
    override fun setLastId(value: Long) {
        with(appPreferences.edit()) {
            putLong("key_first_install_date", value)
            apply()
        }
    }

    /**
     * longVersionCode needs API level 28 or higher, and a NameNotFoundException propagates to the
     * caller because nothing catches it here.
     */
    override fun getSessionId(): Long {
        return context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
    }

    /**
     * Written by setFlag for the same server.
     */
    override fun hasKey(serverUrl: String): Boolean {
        val value = appPreferences.getBoolean("is_local_expiration_logging$serverUrl", false)
        return value
    }

    override fun setLastSync(value: Long) {
        with(appPreferences.edit()) {
            putLong("key_rate_later_date", value)
            apply()
        }
    }

    /**
     * An empty stored string counts as unset and comes back as null; saveUnitName writes this key.
     */
    override fun getLabel(id: Long, serverUrl: String): String? {
        val value = appPreferences.getString("key_track_settings" + serverUrl + id, "")

        return value.takeUnless { it.isNullOrEmpty() }
    }

    /**
     * Written by setMode; 0 when unset.
     */
    override fun getCounter(): Int {
        return appPreferences.getInt("key_settings_dark_mode", 0)
    }

    override fun getRevisionStatus(id: Long, serverUrl: String): Long {
        return appPreferences.getLong("key_last_driver_feedback_date" + serverUrl + id, 0L)
    }

    /**
     * Combines the numeric API level with the release string, e.g. SDK 34 and release "14" give
     * "34(14)".
     */
    override fun getDeviceId(): String {
        return "${Build.VERSION.SDK_INT}(${Build.VERSION.RELEASE})"
    }

    override fun getUpdatedAt(): Long {
        return appPreferences.getLong("key_last_post_login_date", 0)
    }

    override fun getAppStartCount(): Long {
        return appPreferences.getLong("key_first_install_date", 0)
    }

    /**
     * Only sets the key isTokenValid reads to true; no other stored value is touched.
     */
    override fun clearAll() {
        with(appPreferences.edit()) {
            putBoolean("key_policy_accepted", true)
            apply()
        }
    }

    override fun setFirstStart(value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("app_first_start", value)
            apply()
        }
    }

    /**
     * Two separate edits: the global "monitoring_tab" flag read by isOnline takes
     * settings.unitsShown and is shared by every unit and server, then the full settings are
     * stored as JSON under the per-unit key.
     */
    override fun saveMonitoringCard(id: Long, serverUrl: String, settings: MonitoringCardSettingsData) {
        with(appPreferences.edit()) {
            putBoolean("monitoring_tab", settings.unitsShown)
            apply()
        }
        with(appPreferences.edit()) {
            putString("key_monitoring_card_settings" + serverUrl + id, gson.toJson(settings))
            apply()
        }
    }

    /**
     * Serialised as JSON; getUnitCard reads it back.
     */
    override fun saveUnitCard(id: Long, serverUrl: String, unitCardConfiguration: UnitCardConfigurationData) {
        with(appPreferences.edit()) {
            putString("key_unit_card_configuration" + serverUrl + id, gson.toJson(unitCardConfiguration))
            apply()
        }
    }

    /**
     * Default true until saveMonitoringCard stores a unitsShown value.
     */
    override fun isOnline(): Boolean {
        return appPreferences.getBoolean("monitoring_tab", true)
    }

    /**
     * getTrackCard decodes this JSON.
     */
    override fun saveTrackCard(id: Long, serverUrl: String, trackCardConfiguration: TrackCardConfigurationData) {
        with(appPreferences.edit()) {
            putString("key_track_card_configuration" + serverUrl + id, gson.toJson(trackCardConfiguration))
            apply()
        }
    }

    /**
     * Written by setOffline.
     */
    override fun isSubscribed(): Boolean {
        return appPreferences.getBoolean("key_font_scale_event_sent", false)
    }

    /**
     * Defaults to true; clearTrack stores false for the unit and server.
     */
    override fun isReadOnly(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_show_sensors_onboarding" + serverUrl + id, true)
    }

    /**
     * Read by isEnabled, default false.
     */
    override fun setEnabled(id: Long, serverUrl: String, value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_settings_notification_switch" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * Same post-increment as getUnitCount but under a prefixed key, so the two counters for one id
     * are independent. Example: the first call returns 1.
     */
    override fun getUnitCountByCard(id: Long): Int {
        val lastPosition = appPreferences.getInt("key_survey_later_counter$id", 0)
        with(appPreferences.edit()) {
            putInt("key_survey_later_counter$id", lastPosition + 1)
            apply()
        }
        return lastPosition + 1
    }

    /**
     * Defaults to 2 when setBlockScreenMode has never run.
     */
    override fun getMode(): Int {
        return appPreferences.getInt("block_screen_mode", 2)
    }

    override fun setBlockScreenMode(value: Int) {
        with(appPreferences.edit()) {
            putInt("block_screen_mode", value)
            apply()
        }
    }

    override fun setLongValue(serverUrl: String, value: Long) {
        with(appPreferences.edit()) {
            putLong("date_last_local_expiration_alert$serverUrl", value)
            apply()
        }
    }

    /**
     * Missing or empty JSON yields null; malformed JSON makes Gson throw JsonSyntaxException,
     * which is not caught here.
     */
    override fun getMonitoringCard(id: Long, serverUrl: String): MonitoringCardSettingsData? {
        val value = appPreferences.getString("key_monitoring_card_settings" + serverUrl + id, "")
        if (!value.isNullOrEmpty()) {
            return gson.fromJson(value, MonitoringCardSettingsData::class.java)
        }
        return null
    }

    /**
     * Merges the saved per-unit menu with the default menu built from the AppFeatureFlags config,
     * stores the result when anything changed and returns it in the saved order.
     */
    override fun getNavigationMenu(id: Long, serverUrl: String): List<NavigationMenuItemData> {
        val json = appPreferences.getString("key_settings_menu_items" + serverUrl + id, "")
        // The saved list is copied into a mutable list because items may be inserted below.
        val menuItems = if (json.isNullOrEmpty().not()) {
            gson
                .fromJson<MutableList<NavigationMenuItemData>>(json, navigationMenuItemsTypeToken().type)
                .toMutableList()
        } else {
            mutableListOf()
        }
        val mainMenuItems = mutableListOf<NavigationMenuItemData>()

        // Any parse failure is printed and leaves mainMenuItems with whatever entries were added
        // before it.
        try{
            // Default menu layout: an array of single-key objects, each holding "hidden" and "available" flags
            val menuConfig = JsonParser().parse(AppFeatureFlags.getNavigationMenuConfig()).asJsonArray
            menuConfig.forEachIndexed { index, element ->
                val name = element.asJsonObject.keySet().firstOrNull()
                // Unknown keys map to id -1 instead of failing.
                val menuId = when (name){
                    "custom" -> 7
                    "dashboard" -> 5
                    "tracks" -> 9
                    "map" -> 1
                    "video" -> 8
                    "reports" -> 2
                    "geofences" -> 4
                    "notifications" -> 3
                    "monitoring" -> 0
                    else -> -1
                }
                // The position is the index in the config array, and the visibility flag is the
                // inverse of "hidden".
                val menuItem = NavigationMenuItemData(
                    menuId, index,
                    !element.asJsonObject.get(name).asJsonObject.get("hidden").asBoolean,
                    isAvailable = element.asJsonObject.get(name).asJsonObject.get("available").asBoolean)
                mainMenuItems.add(menuItem)
            }
            // A fixed entry with id 6 is appended after the configured items; it is skipped if
            // parsing threw first.
            mainMenuItems.add(NavigationMenuItemData(6, 8, true, false, true))
        } catch (ex: Exception){
            ex.printStackTrace()
        }

        // First call for a unit and server: the defaults are stored and returned as they are. If
        // the config also failed, an empty list is saved, so the next call lands here again.
        if (menuItems.isEmpty()) {
            saveNavigationMenu(id, serverUrl, mainMenuItems)
            return mainMenuItems
        }

        val update = mutableListOf<NavigationMenuItemData>()
        // Availability from the config wins over the saved value, while the saved item keeps its
        // position and visibility; update only records that something changed.
        menuItems.forEach { menuItem ->
            val mockMenuItem = mainMenuItems.find { it.id == menuItem.id && it.isAvailable != menuItem.isAvailable }
            mockMenuItem?.let {
                menuItem.isAvailable = it.isAvailable
                update.add(it)
            }
        }

        // Only available defaults can be added to a saved menu; unavailable ones stay absent.
        val availableMenuItems = mainMenuItems.filter { it.isAvailable }

        availableMenuItems.forEach { newItem ->
            if (menuItems.isEmpty() || !menuItems.any { it.id == newItem.id }) {
                update.add(newItem)
                // An added item with id 9 goes directly after the saved item with id 1 when one
                // exists; every other new item goes to the end.
                val movedToMore = newItem.id == 9
                val moreMenuItem = menuItems.find { it.id == 1 }
                if (movedToMore && moreMenuItem != null) {
                    val index = menuItems.indexOf(moreMenuItem)
                    if (index < menuItems.lastIndex) {
                        menuItems.add(index + 1, newItem)
                    } else {
                        menuItems.add(newItem)
                    }
                } else {
                    menuItems.add(newItem)
                }
                // Positions are renumbered 0..n-1 after each insertion. Example: saved ids [1, 0,
                // 2] plus a new id 9 become [1, 9, 0, 2] with positions 0 to 3.
                menuItems.forEachIndexed { index, navigationMenuItemData ->
                    navigationMenuItemData.position = index
                }
            }
        }

        // Skips the write when nothing changed; availability-only changes are saved too, but they
        // leave positions as they were.
        if (update.isNotEmpty()) {
            saveNavigationMenu(id, serverUrl, menuItems)
        }

        return menuItems
    }

    /**
     * Overwrites the whole list for the unit and server; getNavigationMenu and getFavoriteMenu
     * read this key.
     */
    override fun saveNavigationMenu(
        id: Long,
        serverUrl: String,
        items: List<NavigationMenuItemData>
    ) {
        with(appPreferences.edit()) {
            putString("key_settings_menu_items" + serverUrl + id, gson.toJson(items))
            apply()
        }
    }

    /**
     * Same empty-as-null rule as getMonitoringCard.
     */
    override fun getUnitCard(id: Long, serverUrl: String): UnitCardConfigurationData? {
        val value = appPreferences.getString("key_unit_card_configuration" + serverUrl + id, "")
        if (!value.isNullOrEmpty()) {
            return gson.fromJson(value, UnitCardConfigurationData::class.java)
        }
        return null
    }

    /**
     * Default true; removeUnit stores false.
     */
    override fun hasUnitFlag(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_show_sensors_feedback" + serverUrl + id, true)
    }

    /**
     * Read back by getCounter.
     */
    override fun setMode(value: Int) {
        with(appPreferences.edit()) {
            putInt("key_settings_dark_mode", value)
            apply()
        }
    }

    /**
     * The icon list comes from the bundled "unit_icons.json" asset, not from preferences; any
     * failure in opening, reading or parsing is printed and yields an empty list.
     */
    override fun getUnitIcons(): List<UnitIconData> {
        return try {
            val json = context.assets.open(
                "unit_icons.json", AssetManager.ACCESS_BUFFER
            ).bufferedReader().use {
                // use closes the reader after readText, even when reading throws.
                it.readText()
            }
            gson.fromJson<MutableList<UnitIconData>>(json, unitIconsTypeToken().type)
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Read by hasKey.
     */
    override fun setFlag(serverUrl: String, value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("is_local_expiration_logging$serverUrl", value)
            apply()
        }
    }

    /**
     * Returns an empty map when nothing has been stored; setCounters replaces the whole map at
     * once.
     */
    override fun getCounters(): Map<String, Int> {
        val items = appPreferences.getString("key_most_used_navigation_apps", "")
        return if (items.isNullOrEmpty().not()) {
            gson.fromJson(items, mostUsedAppsTypeToken().type)
        } else {
            mutableMapOf()
        }
    }

    override fun setCounters(map: Map<String, Int>) {
        with(appPreferences.edit()) {
            putString("key_most_used_navigation_apps", gson.toJson(map))
            apply()
        }
    }

    /**
     * Shares "ringtone_id" with setCount and isOffline, but an unset key reads as 0 here.
     */
    override fun getCounterValue(): Int {
        return appPreferences.getInt("ringtone_id", 0)
    }

    override fun setUserId(value: Long) {
        with(appPreferences.edit()) {
            putLong("key_survey_later_date", value)
            apply()
        }
    }

    override fun setOffline(value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_font_scale_event_sent", value)
            apply()
        }
    }

    /**
     * Written by setUnitIndex; 0 when unset.
     */
    override fun getSortOrder(id: Long, serverUrl: String): Int {
        return appPreferences.getInt("key_notification_tab" + serverUrl+ id, 0)
    }

    override fun isEnabled(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_settings_notification_switch" + serverUrl+ id, false)
    }

    /**
     * Read by isCardEnabled, default false.
     */
    override fun setFlagForUnit(id: Long, serverUrl: String, value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_settings_show_notification_events_in_history" + serverUrl + id, value)
            apply()
        }
    }

    override fun setUnitStamp(id: Long, serverUrl: String, value: Long) {
        with(appPreferences.edit()) {
            putLong("key_sensors_first_click" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * An empty or missing string gives null; otherwise the stored JSON is decoded.
     */
    override fun getReportProperties(id: Long, serverUrl: String): ReportExecutionPropertiesData? {
        val value = appPreferences.getString("key_report_execution_properties" + serverUrl + id, "")
        if (!value.isNullOrEmpty()) {
            return gson.fromJson(value, ReportExecutionPropertiesData::class.java)
        }
        return null
    }

    override fun saveReportProperties(
        id: Long,
        serverUrl: String,
        reportExecutionProperties: ReportExecutionPropertiesData
    ) {
        with(appPreferences.edit()) {
            putString("key_report_execution_properties" + serverUrl + id, gson.toJson(reportExecutionProperties))
            apply()
        }
    }

    /**
     * Stored verbatim; getLabel returns it and treats "" as null.
     */
    override fun saveUnitName(id: Long, serverUrl: String, trackSettings: String) {
        with(appPreferences.edit()) {
            putString("key_track_settings" + serverUrl + id, trackSettings)
            apply()
        }
    }

    override fun isCardEnabled(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_settings_show_notification_events_in_history" + serverUrl + id, false)
    }

    /**
     * Reads the same key as getNavigationMenu but returns the raw saved list, without merging
     * defaults or saving anything.
     */
    override fun getFavoriteMenu(id: Long, serverUrl: String): List<NavigationMenuItemData> {
        val items = appPreferences.getString("key_settings_menu_items" + serverUrl + id, "")
        return if (items.isNullOrEmpty().not()) {
            gson.fromJson(items, navigationMenuItemsTypeToken().type)
        } else {
            emptyList()
        }
    }

    override fun setVisible(id: Long, serverUrl: String, value: Boolean) {
        with(appPreferences.edit()) {
            putBoolean("key_show_info_tooltip" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * Read back by getSortOrder.
     */
    override fun setUnitIndex(id: Long, serverUrl: String, value: Int) {
        with(appPreferences.edit()) {
            putInt("key_notification_tab" + serverUrl + id, value)
            apply()
        }
    }

    /**
     * Stores false for the flag hasUnitCard reads.
     */
    override fun clearInfo(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putBoolean("key_show_promo_for_customizable_unit_card" + serverUrl + id, false)
            apply()
        }
    }

    /**
     * Stores false for the flag isReadOnly reads.
     */
    override fun clearTrack(id: Long, serverUrl: String) {
        with(appPreferences.edit()) {
            putBoolean("key_show_sensors_onboarding" + serverUrl + id, false)
            apply()
        }
    }

    override fun isPinnedCard(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_show_promo_for_icons" + serverUrl + id, true)
    }
    override fun isUnitHidden(id: Long, serverUrl: String): Boolean {
        return appPreferences.getBoolean("key_show_icon_tooltip" + serverUrl + id, true)
    }

    /**
     * The key prefix must match the one in saveInfoSections character for character, or saved
     * sections are never found.
     */
    override fun getInfoSections(id: Long, serverUrl: String): List<InfoSectionItemData> {
        val json = appPreferences.getString("key_settings_ifo_section_items" + serverUrl + id, "")
        if (json.isNullOrEmpty().not()) {
            return gson.fromJson(json, infoSectionTypeToken().type)
        }
        return emptyList()
    }

    override fun saveInfoSections(
        id: Long,
        serverUrl: String,
        items: List<InfoSectionItemData>
    ) {
        with(appPreferences.edit()) {
            putString("key_settings_ifo_section_items" + serverUrl + id, gson.toJson(items))
            apply()
        }
    }

    /**
     * Missing or empty JSON gives null.
     */
    override fun getTrackCard(id: Long, serverUrl: String): TrackCardConfigurationData? {
        val value = appPreferences.getString("key_track_card_configuration" + serverUrl + id, "")
        if (!value.isNullOrEmpty()) {
            return gson.fromJson(value, TrackCardConfigurationData::class.java)
        }
        return null
    }
}
