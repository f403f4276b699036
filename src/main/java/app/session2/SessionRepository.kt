/*
 * Holds the user's session settings: most calls read or write PreferencesStore directly, and reset
 * wipes prefs, the monitoring store and the item and track tables together. Unit and group
 * monitoring lists come from a JSON settings string: each key of its "e" object has the form
 * "group_item" and is parsed into a group-to-items map, and the value next to the key decides
 * whether the pair is kept. The server time zone is rebuilt on each call from a stored base offset
 * in seconds plus stored daylight windows, or from rules in buildDstRules when no windows are
 * stored. Version checks use AppFeatureFlags.versionName and versionNumber, so clearing them in
 * reset changes what those checks return afterwards.
 */
package app.session2

import app.settings.SessionSettings
import app.track2.TrackDao
import app.unit.sync.ItemDao
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.bravaro.data.model.DriverData
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MapCameraPositionData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.SessionData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.data.repository.map.MapProviderData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.local.preferences.PreferencesStore
import com.jalberix.bravaro.local.session.MonitoringEntity
import types.ItemType as ItemType2
import app.map.MapLayers
import notifications.NotificationDao
import time.ZonedTime
import ui.AppFeatureFlags
import ui.AppIdentity
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale
import java.util.SimpleTimeZone

/**
 * Session state backed by PreferencesStore and the daos. The drivers, report templates, hidden
 * fields, current unit and debug flag live only in this instance.
 */
class SessionRepository(
    private val prefs: PreferencesStore,
    private val itemDao: ItemDao,
    private val notificationMessageDao: NotificationDao,
    private val monitoringDao: MonitoringIdsUpdater,
    private val trackDao: TrackDao
) : SessionSettings {

    /**
     * Held only in memory: addUnit replaces it, passing null clears it, and reset sets it back to
     * null.
     */
    override var currentUnit: UnitData? = null
        private set

    /**
     * Backs isDebugMode and setDebugMode. It is not persisted, so each new instance starts with
     * debug off.
     */
    private var flagged = false
    private var token = ""
    /**
     * Written by setHiddenFields and returned by getRecentSearches. It is null until set and null
     * again after reset.
     */
    private var resourceList: List<String>? = null
    /**
     * Starts as an empty list, but reset makes it null, so getReportTemplates can return null
     * after a reset.
     */
    private var reportTemplates: List<ReportTemplateData>? = mutableListOf()
    /**
     * setDrivers swaps in the caller's list whole, and reset puts back a new empty list.
     */
    private var drivers: List<DriverData> = mutableListOf()

    /**
     * Fills result from the "e" object, skipping each entry whose numeric value equals the major
     * version plus one. Example: {"m":1,"e":{"5_7":2,"5_8":1}} skips "5_7" because 2 = 1 + 1, and
     * adds "5_8", giving {5:[8]}. If "e" is not an object, or a value is not a number, Gson throws
     * out of this method.
     */
    private fun readMonitoringJson(
        result: MutableMap<Long, List<Long>>,
        root: JsonObject
    ) {
        // A missing "m", or one that cannot be read as an int, counts as major version 1.
        // getMonitoringMajorVersion applies the same rule.
        val majorVersionValue =
            if (root.has("m")) {
                try {
                    root.get("m").asInt
                } catch (ex: Exception) {
                    1
                }
            } else 1
        if (root.has("e")) {
            val entries = root.getAsJsonObject("e")
            for ((key, value) in entries.entrySet()) {
                if (value.asInt != majorVersionValue + 1) {
                    addMonitoringEntry(key, result)
                }
            }
        }
    }

    /**
     * Returns a (year, month) pair taken from the build's version strings. The month is later
     * passed unchanged to Calendar.set, where months count from 0.
     */
    private fun getLocalVersion(): Pair<Int, Int> {
        val year: Int
        val month: Int
        if (AppFeatureFlags.versionName.isEmpty()) {
            val verParts = AppFeatureFlags.versionNumber.split(".")
            // When versionNumber has no part after a dot, the fixed fallback is used. A
            // non-numeric second part makes toInt throw. Example: "1.128" gives 128, which is
            // below 129, so the year is 2015.
            val version = if (verParts.size > 1) verParts[1].toInt() else 238
            year = if (version < 129) 2015 else 2017
            month = 4
        } else {
            val verStrings =
                AppFeatureFlags.versionName.split("_")
            // The part after the first "_" must be longer than three characters. Its first two
            // characters give the year and its last two give the month. Example: "app_2304" gives
            // 2000 + 23 = 2023 and month 4.
            if (verStrings.size > 1 && verStrings[1].length > 3) {
                val dateStr = verStrings[1]
                year = 2000 + dateStr.take(2).toInt()
                month = dateStr.takeLast(2).toInt()
            } else {
                // A version name without a usable date part falls back to the current calendar
                // year and month 4.
                year = Calendar.getInstance()
                    .get(Calendar.YEAR)
                month = 4
            }
        }
        return Pair(
            year,
            month
        )
    }

    /**
     * The zone has only a raw offset and no daylight rules, so the daylight hours that
     * computeTimeZoneOffset found at the prefs timestamp are fixed into it. Example: an offset of
     * 7200 gives the ID "7200" and a raw offset of 7,200,000 ms.
     */
    private fun getServerTimeZone(): SimpleTimeZone {
        val offset = computeTimeZoneOffset()
        return SimpleTimeZone(
            offset * 1000,
            offset.toString()
        )
    }

    /** Timezone at a specific timestamp, applying DST for that date. */
    private fun getTimeZoneAt(timestamp: Long): SimpleTimeZone {
        // The timestamp goes to computeTimeZoneOffset unchanged and is used there as milliseconds.
        val offset = computeTimeZoneOffset(timestamp)
        return SimpleTimeZone(offset * 1000, offset.toString())
    }

    /** Whether now lies in start..end, both inclusive; an end before the start wraps over the turn of the year. */
    private fun isInPeriod(start: Long, now: Long, end: Long): Boolean =
        if (end < start) start <= now || now <= end else now in start..end

    /** Offset in seconds, with an hour added for each stored period that contains the timestamp. */
    private fun computeTimeZoneOffset(atTimestamp: Long? = null): Int {
        // The base offset is in seconds. Each window below can add 3600 to it. Example: base 3600
        // with both the daylight and the standard window containing the moment gives 10800.
        var offset = prefs.getTimeZoneOffsetSeconds()

        val dstStart = prefs.getDstStart()
        val dstEnd = prefs.getDstEnd()
        val stdStart = prefs.getStdStart()
        val stdEnd = prefs.getStdEnd()
        // An explicit timestamp is used as milliseconds. Without one, the prefs timestamp is read
        // as seconds and multiplied by 1000.
        val nowMs = atTimestamp ?: (prefs.getTimestamp() * 1000L)

        // The stored start and end are moved into the year of the checked moment, so only their
        // month, day and time of day count. Both ends are inclusive. A window whose end lands
        // before its start after the move spans the turn of the year.
        if (dstStart != null && dstEnd != null) {
            val calendarStart = Calendar.getInstance()
            val calendarEnd = Calendar.getInstance()
            val calendarNow = Calendar.getInstance()
            // The stored bounds are seconds since the epoch, so they are turned into milliseconds
            // before Calendar reads them.
            calendarStart.timeInMillis = dstStart * 1000L
            calendarEnd.timeInMillis = dstEnd * 1000L
            calendarNow.timeInMillis = nowMs
            val year = calendarNow.get(Calendar.YEAR)
            // The default Calendar is lenient, so a stored 29 February moved into a non-leap year
            // becomes 1 March.
            calendarStart.set(Calendar.YEAR, year)
            calendarEnd.set(Calendar.YEAR, year)
            if (isInPeriod(calendarStart.timeInMillis, calendarNow.timeInMillis, calendarEnd.timeInMillis)) {
                offset += 3600
            }
        }

        // This uses the same year-moved, inclusive test as the daylight window, and also adds an
        // hour when it matches.
        if (stdStart != null && stdEnd != null) {
            val calendarStart = Calendar.getInstance()
            val calendarEnd = Calendar.getInstance()
            val calendarNow = Calendar.getInstance()
            calendarStart.timeInMillis = stdStart * 1000L
            calendarEnd.timeInMillis = stdEnd * 1000L
            calendarNow.timeInMillis = nowMs
            val year = calendarNow.get(Calendar.YEAR)
            calendarStart.set(Calendar.YEAR, year)
            calendarEnd.set(Calendar.YEAR, year)
            if (isInPeriod(calendarStart.timeInMillis, calendarNow.timeInMillis, calendarEnd.timeInMillis)) {
                offset += 3600
            }
        }

        // Used only when none of the four bounds is stored and the page size has every bit of the
        // flag mask set.
        if (dstStart == null && dstEnd == null && stdStart == null && stdEnd == null &&
            (getPageSize() and FlagConstants.getFlagMask()) == FlagConstants.getFlagMask()
        ) {
            // The calendar is null here, so in buildDstRules the branch that needs a year of 2011
            // or earlier sets nothing, and the leap-year branch takes its non-leap values.
            val rules = buildDstRules(null, offset)
            // The eleven values map by position onto SimpleTimeZone's start and end month, day,
            // day-of-week and time, then the savings. SimpleTimeZone throws
            // IllegalArgumentException for values it rejects. Its offset at the moment (ms) less the
            // raw one gives the savings in force then, in seconds.
            val extraOffset = SimpleTimeZone(
                offset * 1000,
                offset.toString(),
                rules.type,
                rules.mode,
                rules.level,
                rules.delay,
                rules.pageSize,
                rules.pageCount,
                rules.pageIndex,
                rules.offset,
                rules.timeout
            ).getOffset(nowMs) / 1000 - offset
            // Example: with a raw offset of 3600, if the rule zone reports 7,200,000 ms at nowMs,
            // then 7200 − 3600 adds 3600 seconds. Outside the rule period it reports 3,600,000 ms
            // and adds nothing.
            offset += extraOffset
        }

        return offset
    }

    /**
     * True when the build number from the version name (or, without one,
     * the version number) is below the given threshold.
     */
    private fun isVersionBefore(showInLog: Int, showInBeta: Double): Boolean {
        // With version checks disabled, no build counts as older, so every caller gets false.
        if (!AppFeatureFlags.isVersionCheckEnabled) return false
        val versionName = AppFeatureFlags.versionName
        val versionNumber = AppFeatureFlags.versionNumber
        var buildNumber = 0
        // The number after the first "_" is the build number. A part that is not an integer prints
        // a stack trace and leaves 0.
        if (versionName.contains("_")) {
            val parts = versionName.split("_")
            if (parts.size > 1) {
                buildNumber = try {
                    parts[1].toInt()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    0
                }
            }
        }
        // Fallback: if versionNumber as a double reaches the beta threshold, the build is given
        // the threshold itself, which makes the range test below false. Otherwise it stays 0,
        // which tests as older.
        if (buildNumber == 0) {
            val numberVal = if (versionNumber.isNotEmpty()) try {
                versionNumber.toDouble()
            } catch (ex: Exception) {
                ex.printStackTrace()
                0.0
            }
            else 0.0
            if (numberVal >= showInBeta) {
                buildNumber = showInLog
            }
        }
        // Example for (2504, 1.812): "app_2410" gives true; no "_" with "1.9" gives false; no "_"
        // with "1.5" or an empty number gives true. A negative build such as "app_-5" falls
        // outside the range and gives false.
        return buildNumber in 0..<showInLog
    }

    /**
     * Splits the key on "_", drops trailing empty parts, and takes the first two parts as the
     * group ID and item ID. Example: "12_34" adds 34 under group 12. Only NumberFormatException is
     * caught, and it only prints a stack trace.
     */
    private fun addMonitoringEntry(
        entryKey: String,
        result: MutableMap<Long, List<Long>>
    ) {
        val adaptedArray = entryKey.split("_".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        try {
            val groupId = adaptedArray[0].toLong()
            val itemId = adaptedArray[1].toLong()
            // Every list in the maps passed here comes from IdList below, which is an ArrayList,
            // so the cast succeeds. Keys are not de-duplicated: "5_7" read twice gives [7, 7].
            if (result.containsKey(groupId)) {
                (result[groupId]!! as MutableList<Long>).add(itemId)
                return
            }
            // The first item for a group starts a new one-element IdList.
            result[groupId] = IdList(itemId)
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
        }
    }

    /**
     * Only primitive elements whose string form contains "_" are parsed. Objects, arrays and plain
     * numbers are skipped.
     */
    private fun readMonitoringArray(
        result: MutableMap<Long, List<Long>>,
        array: JsonArray
    ) {
        for (i in 0 until array.size()) {
            val entry = array.get(
                i
            )
            if (entry.isJsonPrimitive) {
                val raw = array.get(
                    i
                )
                    .asString
                if (raw.contains("_")) {
                    val rawEntry = array.get(
                        i
                    )
                        .asString
                    addMonitoringEntry(rawEntry, result)
                }
            }
        }
    }

    /**
     * Missing prefs default to an empty array and an empty object. Malformed JSON in either makes
     * JsonParser throw. Nothing is read unless the groups string is an array and the settings
     * string is an object.
     */
    override fun getUnitGroups(): HashMap<Long, List<Long>> {
        val groupsJson =
            prefs.getUnitGroupsJson() ?: "[]"
        val groupRoot = JsonParser.parseString(
            groupsJson
        )
        val monitorJson =
            prefs.getUnitSettingsJson() ?: "{}"
        val monitorRoot = JsonParser.parseString(
            monitorJson
        )
        val result = HashMap<Long, List<Long>>()
        if (groupRoot.isJsonArray && monitorRoot.isJsonObject) {
            val monitorObj = monitorRoot.asJsonObject
            readMonitoringJson(
                result,
                monitorObj
            )
            // The array fallback applies only when the settings object has no members at all.
            // Example: settings "{}" with groups ["3_9","x"] gives {3:[9]}, but settings {"m":1}
            // with the same groups gives an empty map.
            if (result.isEmpty() && monitorRoot.asJsonObject
                    .entrySet()
                    .size ==
                0
            ) {
                val groupArray = groupRoot.asJsonArray
                readMonitoringArray(
                    result,
                    groupArray
                )
            }
        }
        return result
    }

    override fun getLastSyncTime(): Long {
        return prefs.getLastSyncTime()
    }

    override fun isGeofenceInsteadAddress(): Boolean = prefs.isGeofenceInsteadAddress()

    override fun setGeofenceInsteadAddress(enabled: Boolean) {
        prefs.setGeofenceInsteadAddress(enabled)
    }

    override fun getLastGroupId(): Long? {
        return prefs.getLastGroupId()
    }

    fun saveMapCameraPosition(data: MapCameraPositionData?) {
        prefs.saveMapCameraPosition(data)
    }

    /**
     * Hosting unit IDs are stored with enabled = true and hosting group IDs with enabled = false.
     * After that, each optional property is written only when present, so a null one keeps the
     * earlier stored value.
     */
    override fun updateUserProperties(user: UserData) {
        val property = user.property
        val hostingMonitoringUnitIds = property.hostingMonitoringUnitIds
        if (hostingMonitoringUnitIds != null) {
            monitoringDao.updateIds(
                MonitoringEntityFactory.entitiesForUnits(hostingMonitoringUnitIds, true),
                true,
                enabled = true
            )
        }
        val hostingMonitoringGroupIds = property.hostingMonitoringGroupIds
        if (hostingMonitoringGroupIds != null) {
            monitoringDao.updateIds(
                MonitoringEntityFactory.entitiesForMap(hostingMonitoringGroupIds, true),
                true,
                enabled = false
            )
        }
        property.mapSettings?.let { prefs.setMapSettings(it) }
        // Only the value 1 stores true. Any other number stores false.
        property.geofenceInsteadAddress?.let { prefs.setGeofenceInsteadAddress(it == 1) }
        property.showDirection?.let { prefs.setShowDirection(it) }
        property.moveDuration?.let { prefs.setMoveDuration(it) }
        property.geoDataSource?.let { prefs.setGeoDataSource(it) }
        property.zlg?.let { prefs.setZlg(it) }
        property.znsn?.let { prefs.setZnsn(it) }
        property.mapZones?.let { prefs.setMapZones(it) }
        // A valid layer code is stored. Any other code stores 0. The return leaves
        // updateUserProperties entirely, so a statement added after this block would be skipped
        // whenever the layer is valid.
        property.mapLayer?.let { mapLayer ->
            if (MapLayers.isValidCode(mapLayer)) {
                prefs.setMapLayer(mapLayer)
                return
            }
            prefs.setMapLayer(0)
        }
    }

    override fun getCreatorId(): Long {
        return prefs.getCreatorId()
    }

    override val timeOffset: Double?
        get() {
            return prefs.getTimeOffset()
        }

    override fun setShowUnits(showUnits: Boolean) {
        prefs.setShowUnits(showUnits)
    }

    override fun getUnitPosition(resourceId: Long): Int {
        return prefs.getUnitPosition(resourceId)
    }

    override fun setMapSettings(mapSettings: Int) {
        prefs.setMapSettings(mapSettings)
    }

    /**
     * Copying the language into the locale makes the two equal, which turns isFirstRun false.
     */
    override fun saveLocale(save: Boolean) {
        if (save) {
            prefs.setLocale(prefs.getLanguage2())
        }
    }

    /**
     * The list is kept in memory only and is what getRecentSearches returns.
     */
    override fun setHiddenFields(resources: List<String>) {
        resourceList = resources
    }

    /**
     * Build 2504, or version number 1.812 when the name has no build; see isVersionBefore.
     */
    override fun isOutdatedFor2504(): Boolean {
        return isVersionBefore(2504, 1.812)
    }

    override fun getColumnCount(): Int {
        return prefs.getColumnCount()
    }

    override fun getLastAccessId(): Long? {
        return prefs.getLastAccessId()
    }

    override fun getReportTemplates(): List<ReportTemplateData>? {
        return reportTemplates
    }

    /**
     * Despite its name, this returns an epoch-millisecond alert time, or null. For old local
     * versions it is always 1 March 2020 in the server zone. Otherwise it is non-null only once
     * server time passes month `month` (counted from 0) of year + 3.
     */
    override fun getSelectedUnitId(): Long? {
        if (!AppFeatureFlags.isVersionCheckEnabled) return null
        val mapLayer = getMapLayer()
        val calendar = Calendar.getInstance()
        calendar.timeZone = mapLayer.timeZone
        calendar.timeInMillis = mapLayer.time * 1000
        val versionPair = getLocalVersion()
        val year = versionPair.first
        val month = versionPair.second

        val alertTime = Calendar.getInstance()
        alertTime.timeZone = mapLayer.timeZone
        if (year < 2017) {
            // Show alert until march 2020, localVersionYear < 2017
            alertTime.set(
                2020,
                Calendar.MARCH,
                1,
                0,
                0,
                0
            )
            return alertTime.timeInMillis
        } else {
            // Only year, month and day are set, so the current time of day stays in the
            // comparison. Example: "app_2304" gives year 2023 and month index 4, so the test date
            // is 1 May 2026.
            alertTime.set(
                year + 3,
                month,
                1
            )
            // Calendar comparison is by instant. When past, the result is month + 6, rolled over
            // by the lenient calendar: month index 8 + 6 becomes March of the following year.
            val result = if (calendar > alertTime) {
                alertTime.set(year + 3, month + 6, 1, 0, 0, 0)
                alertTime.timeInMillis
            } else null

            return result
        }
    }

    /**
     * The daylight bounds are always replaced. The standard bounds are written only when both are
     * given, so otherwise the earlier standard window stays in force.
     */
    override fun setDaylightSavingTime(dstStart: Long, dstEnd: Long, stdStart: Long?, stdEnd: Long?) {
        prefs.setDstStart(dstStart)
        prefs.setDstEnd(dstEnd)
        if (stdStart != null && stdEnd != null) {
            prefs.setStdStart(stdStart)
            prefs.setStdEnd(stdEnd)
        }
    }

    override fun setDrivers(drivers: List<DriverData>) {
        this.drivers = drivers
    }

    override fun setMonitoringMode(monitoringMode: MonitoringMode) {
        prefs.setMonitoringMode(monitoringMode)
    }

    override fun getLocale(): String {
        return prefs.getLanguage2()
    }

    override fun profileTypeItems(): List<List<ProfileTypeLibraryItemData>> {
        return prefs.getProfileTypeItems()
    }

    override fun isAutoRefresh(): Boolean {
        return prefs.isAutoRefresh()
    }

    override fun setDateTimeFormat(dateTimeFormat: String) {
        prefs.setDateTimeFormat(dateTimeFormat)
    }

    override fun isShowUnits(): Boolean {
        return prefs.isShowUnits()
    }

    override fun email(): String {
        return prefs.getEmail()
    }

    override val timestamp: Long
        get() {
            return prefs.getTimestamp()
        }

    override fun isHighContrast(): Boolean {
        return prefs.isHighContrast()
    }

    override fun token(): String {
        return prefs.getToken()
    }

    override fun getSortOrder(): Int? {
        return prefs.getSortOrder()
    }

    override fun isLocationEnabled(): Boolean {
        return prefs.isLocationEnabled()
    }

    override fun isDebugMode(): Boolean {
        return flagged
    }

    override fun isDarkTheme(): Boolean {
        return prefs.isDarkTheme()
    }

    /**
     * The map keeps insertion order: user, resources, units, then groups. isPartial is passed on
     * as the sortedList flag of getVisibleUnitIds, and it also leaves out the group entry.
     */
    override fun getPermissionsByType(isPartial: Boolean): Map<ItemType2, Set<Long>> {
        val isSynced = isSynced()
        val map: MutableMap<ItemType2, Set<Long>> = LinkedHashMap()
        map[ItemType2.USER] = setOf(
            prefs.getUserId()
        )
        // The resource set is the keys of the unit-group links, or only the user's resource ID
        // when no links are stored.
        map[ItemType2.AVL_RESOURCE] = prefs.getUnitGroupLinks()
            ?.map { it.key }
            ?.toSet()
            ?: setOf(prefs.getResourceId())
        val unitIds =
            getVisibleUnitIds(
                isSynced,
                isPartial
            ).toMutableList()
        val defaultUnitId = prefs.getDefaultUnitId()
        if (defaultUnitId != null) {
            // The default unit is appended to the visible units. The toSet below removes it again
            // if it was already visible.
            unitIds.add(
                defaultUnitId
            )
        }
        map[ItemType2.AVL_UNIT] = unitIds.toSet()
        if (!isPartial) {
            map[ItemType2.AVL_UNIT_GROUP] = monitoringDao
                .getGroupIds(isSynced)
                .toSet()
        }
        return map
    }

    override fun getToken(): String {
        return prefs.getToken()
    }

    override val sessionId: String
        get() = prefs.getSessionId()

    override fun isSoundEnabled(): Boolean {
        return prefs.isSoundEnabled()
    }

    override fun isOffline(): Boolean {
        return prefs.isOffline()
    }

    /**
     * This is the JVM default locale's language code, such as "en", not a stored key.
     */
    override fun getApiKey(): String {
        return Locale.getDefault()
            .language
    }

    /**
     * The prefs timestamp is in seconds; callers multiply it by 1000 before giving it to Calendar.
     */
    override fun getMapLayer(): ZonedTime {
        return ZonedTime(
            prefs.getTimestamp(),
            getServerTimeZone()
        )
    }

    /**
     * Null and empty names both give "".
     */
    override fun displayName(): String {
        val name = prefs.getDisplayName()
        if (!name.isNullOrEmpty()) {
            return prefs.getDisplayName()!!
        }
        return ""
    }

    override fun setMapZones(param: String) {
        prefs.setMapZones(param)
    }

    override fun setLastLoginTime(time: Long) {
        prefs.setLastLoginTime(time)
    }

    /**
     * Same key format as readMonitoringJson, but entries valued 2 are always skipped, whatever "m"
     * holds. With the default major version of 1, the two give the same result.
     */
    override fun getUnitSettingsMap(): HashMap<Long, List<Long>> {
        val json =
            prefs.getUnitSettingsJson() ?: "{}"
        val root = JsonParser.parseString(
            json
        )
        val result = HashMap<Long, List<Long>>()
        if (root.isJsonObject) {
            val obj = root.asJsonObject
            if (obj.has("e")) {
                val entries = obj.getAsJsonObject("e")
                for ((key, value) in entries.entrySet()) {
                    if (value.asInt !=
                        2
                    ) {
                        addMonitoringEntry(key, result)
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns the raw unit settings JSON that the map readers parse, or "{}" when none is stored.
     */
    override fun getSessionKey(): String {
        return prefs.getUnitSettingsJson() ?: "{}"
    }

    override fun getUpdateFrequency(): Int {
        return prefs.getRefreshInterval()
    }

    /**
     * Groups are stored with enabled = false and units (updateMonitoringUnits) with enabled =
     * true.
     */
    override fun updateMonitoringGroups(groupUnits: Map<Long, List<Long>>, hosting: Boolean) {
        val entities = MonitoringEntityFactory.entitiesForMap(groupUnits, hosting)
        monitoringDao.updateIds(entities, hosting, enabled = false)
    }

    /**
     * Returns an alert time in milliseconds together with a log message. For local years before
     * 2017 the time is the current server time. Otherwise it is midnight on day 1 of month `month`
     * of year + 3; unlike getSelectedUnitId, no comparison with server time is made.
     */
    override fun getLocalizedStrings(): Pair<Long, String> {
        val mapLayer = getMapLayer()
        val calendar = Calendar.getInstance()
        calendar.timeZone = mapLayer.timeZone
        calendar.timeInMillis = mapLayer.time * 1000
        val versionPair = getLocalVersion()
        val year = versionPair.first
        val month = versionPair.second
        val alertTime = Calendar.getInstance()
        alertTime.timeZone = mapLayer.timeZone
        if (year < 2017) {
            val l: Long =
                calendar.timeInMillis
            val show =
                "Show alert until march 2020, localVersionYear($year) < 2017"
            return Pair(
                l,
                show
            )
        }
        alertTime.set(
            year + 3,
            month,
            1,
            0,
            0,
            0
        )
        val alertTime2: Long =
            alertTime.timeInMillis
        val timeMillis =
            "ServerTime(${calendar.time}) > AlertTime(${alertTime.time}) "
        return Pair(
            alertTime2,
            timeMillis
        )
    }

    override fun setSelectedTab(tab: String) {
        prefs.setSelectedTab(tab)
    }

    override fun getAvatarUrl(): String? {
        return prefs.getAvatarUrl()
    }

    override fun saveStreamsSettingsFor(
        unitId: Long,
        fileTimestamp: String,
        settings: UnitStreamsSettingsData
    ) {
        prefs.saveStreamsSettingsFor(unitId, fileTimestamp, settings)
    }

    override fun getMonitoringMode(): MonitoringMode {
        return prefs.getMonitoringMode()
    }

    override fun isReadOnly(): Boolean {
        return prefs.isReadOnly()
    }

    override fun setCompactMode(isCompactMode: Boolean) {
        prefs.setCompactMode(isCompactMode)
    }

    /**
     * Compact mode also turns on for builds older than 2604 per isVersionBefore, even when the
     * stored setting is off.
     */
    override fun isCompactMode(): Boolean {
        return prefs.isCompactMode() || isVersionBefore(2604, 1.999)
    }

    override fun getResourceId(): Long {
        return prefs.getResourceId()
    }

    override fun getUnitCount(): Int {
        return prefs.getUnitCount()
    }

    override fun getSessionHost(): String {
        return prefs.getSessionHost()
    }

    override fun getStreamsSettings(unitId: Long): UnitStreamsSettingsData? {
        return prefs.getStreamsSettings(unitId)
    }

    override fun getMapProviders(): List<MapProviderData> {
        return prefs.getMapProviders()
    }

    /**
     * Kept in memory only; see flagged.
     */
    override fun setDebugMode(mode: Boolean) {
        flagged = mode
    }

    override fun isCustomBuild(): Boolean {
        return AppFeatureFlags.isCustomBuild
    }

    override fun updateMonitoringUnits(units: List<Long>, hosting: Boolean) {
        val entities = MonitoringEntityFactory.entitiesForUnits(units, hosting)
        monitoringDao.updateIds(entities, hosting, enabled = true)
    }

    override fun getRecentSearches(): List<String>? {
        return resourceList
    }

    override fun getLogin(): String {
        return prefs.getLogin()
    }

    override fun getUserId(): Long {
        return prefs.getUserId()
    }

    override fun getPageSize(): Int {
        return prefs.getPageSize()
    }

    override fun getStreamsSettingsFor(unitId: Long, fileTimestamp: String): UnitStreamsSettingsData? {
        return prefs.getStreamsSettingsFor(unitId, fileTimestamp)
    }

    override fun getUnitGroupLinks(): Map<Long, Long> {
        return prefs.getUnitGroupLinks() ?: emptyMap()
    }

    /**
     * The sort key becomes the low value, and 2 is ORed in for any direction other than "0".
     * Example: key "1" with direction "1" gives 3. Missing values count as "0", and a non-numeric
     * key makes toInt throw.
     */
    override val sortMode: Int
        get() = (prefs.getSortKey() ?: "0").toInt() or (if ((prefs.getSortDirection() ?: "0") == "0") 0 else 2)

    override fun updateLoginState() {
        prefs.setLoggedIn()
    }

    override fun isSilent(): Boolean {
        return prefs.isSilent()
    }

    /**
     * The app is appended without checking for duplicates, and the whole list is written back.
     */
    override fun addMobileApp(mobileAppData: MobileAppData) {
        val mobileApps = (prefs.getMobileApps() ?: emptyList()).toMutableList()
        mobileApps.add(mobileAppData)
        prefs.setMobileApps(mobileApps)
    }

    override fun isOutdatedFor2204(): Boolean {
        return isVersionBefore(2204, 1.382)
    }

    /**
     * Writing the country code also clears the saved map camera position.
     */
    override fun setCountryCode(token: String) {
        prefs.setCountryCode(token)
        saveMapCameraPosition(null)
    }

    override fun saveStreamsSettings(unitId: Long, settings: UnitStreamsSettingsData) {
        prefs.saveStreamsSettings(unitId, settings)
    }

    override fun getMeasureSystem(): String {
        return prefs.getMeasureSystem()
    }

    override fun removeUnit(unitId: Long) {
        prefs.setSessionStartTime(unitId)
    }

    /**
     * True while the chosen language differs from the saved locale. saveLocale(true) makes them
     * equal.
     */
    override fun isFirstRun(): Boolean {
        val prefLang =
            prefs.getLanguage2()
        val locale = prefs.getLocale()
        return prefLang != locale
    }

    /**
     * When fewer units are selected than groups, the selected units are written back with
     * showFromDb = true and their IDs are returned. Otherwise the group entities' unitIds are
     * returned, or null when there are none. Example: 2 units and 5 groups returns the 2 unit IDs;
     * 3 and 3 returns the groups.
     */
    override fun getUnitIds(): List<Long>? {
        val selectedByDefault =
            monitoringDao
                .getSelectedUnits()
        val groups =
            monitoringDao
                .getSelectedGroups()
        if (selectedByDefault.size < groups.size) {
            monitoringDao.updateIds(
                selectedByDefault,
                false,
                enabled = true,
                showFromDb = true
            )
            val indexed = selectedByDefault
                .map { u ->
                    u.unitId
                }
            return indexed
        }
        return if (groups.isEmpty()) {
            null
        } else {
            groups.map { g -> g.unitId }
        }
    }

    /**
     * Same parsing as getUnitSettingsMap, but entries valued 1 are skipped instead of 2.
     */
    override fun getGroupMap(): HashMap<Long, List<Long>> {
        val json =
            prefs.getUnitSettingsJson() ?: "{}"
        val root = JsonParser.parseString(
            json
        )
        val result = HashMap<Long, List<Long>>()
        if (root.isJsonObject) {
            val obj = root.asJsonObject
            if (obj.has("e")) {
                val entries = obj.getAsJsonObject("e")
                for ((key, value) in entries.entrySet()) {
                    if (value.asInt !=
                        1
                    ) {
                        addMonitoringEntry(key, result)
                    }
                }
            }
        }
        return result
    }

    override fun setReportTemplates(reportTemplates: List<ReportTemplateData>) {
        this.reportTemplates = reportTemplates
    }

    /**
     * Build 2304, or version number 1.481 when the name has no build.
     */
    override fun isExpired(): Boolean {
        return isVersionBefore(2304, 1.481)
    }

    override fun lastLoginTime(): Long {
        return prefs.getLastLoginTime()
    }

    override fun isRemembered(): Boolean {
        return prefs.isRemembered()
    }

    override fun addUnit(unit: UnitData?) {
        currentUnit = unit
    }

    override fun setShowHidden(showHidden: Boolean) {
        // Once expired, hidden items stay off whatever the caller asks for.
        if (isExpired()) {
            prefs.setShowHidden(false)
        } else {
            prefs.setShowHidden(showHidden)
        }
    }

    override fun isEmailSaved(): Boolean {
        return prefs.isEmailSaved()
    }

    /**
     * Clears prefs, monitoring IDs, tracks and every item table, then the version strings. With an
     * empty name and number, isVersionBefore finds build 0 and returns true, so isExpired and the
     * other outdated checks report true when checks are enabled.
     */
    override fun reset() {
        prefs.clearAll()
        monitoringDao.clearIds()
        trackDao.deleteAll()
        itemDao.deleteAllUnits()
        itemDao.deleteAllGroups()
        itemDao.deleteAllResources()
        itemDao.deleteAllGeofences()
        itemDao.deleteAllDrivers()
        itemDao.deleteAllReports()
        itemDao.deleteAllNotifications()
        itemDao.deleteAllSensors()
        AppFeatureFlags.versionName = ""
        AppFeatureFlags.versionNumber = ""

        // In-memory state goes back to its start values, except reportTemplates, which becomes
        // null instead of an empty list.
        resourceList = null
        reportTemplates = null
        drivers = mutableListOf()
        currentUnit = null
        token = ""
    }

    override fun setMapProviders(keys: List<MapProviderData>) {
        prefs.setMapProviders(keys)
    }

    override fun setDefaultUnitId(unitId: Long?) {
        prefs.setHomeUnitId(unitId)
    }

    override fun setUnitGroupLinks(links: Map<Long, Long>?) {
        prefs.setUnitGroupLinks(links)
    }

    override fun getDrivers(): List<DriverData> {
        return drivers
    }

    override fun setSelectedGroupId(groupId: Long?) {
        prefs.setSelectedGroupId(groupId)
    }

    override fun getMapType(): Int {
        return prefs.getMapType()
    }

    override fun setMapType(mapType: Int) {
        prefs.setMapLayer(mapType)
    }

    /**
     * Null when nothing is stored or the stored text is not an integer.
     */
    override fun getMapSettings(): Int? {
        return prefs.getMapSettings()?.toIntOrNull()
    }

    override fun setRememberMe(rememberMe: Boolean) {
        prefs.setRememberMe(rememberMe)
    }

    override fun setToken(token: String) {
        prefs.setToken(token)
    }

    /**
     * Three paths: sorted with mobileSource gives the selected IDs; sorted without it gives all
     * IDs; unsorted gives getUnitIds for the source.
     */
    override fun getVisibleUnitIds(
        mobileSource: Boolean,
        sortedList: Boolean
    ): List<Long> {
        if (sortedList) {
            if (mobileSource) {
                val ids =
                    monitoringDao
                        .getSelectedIds(
                            mobileSource
                        )
                return ids
            }
            val allIds =
                monitoringDao
                    .getAllIds()
            return allIds
        }
        val groupIds =
            monitoringDao
                .getUnitIds(
                    mobileSource
                )
        return groupIds
    }

    override fun getSelectedGroupId(): Long? {
        return prefs.getSelectedGroupId()
    }

    override fun isSubscribed(): Boolean {
        return prefs.isSubscribed()
    }

    /**
     * The zone is worked out for the given timestamp, read as milliseconds, but the time carried
     * is still the prefs timestamp, not the argument.
     */
    override fun getMapLayerFor(timestamp: Long): ZonedTime {
        val timezone =
            getTimeZoneAt(timestamp)
        val lastSyncTime =
            prefs.getTimestamp()
        val mapLayer =
            ZonedTime(
                lastSyncTime,
                timezone
            )
        return mapLayer
    }

    override fun getFilteredUnitIds(mobileSource: Boolean): List<Long> {
        return monitoringDao.getGroupIds(mobileSource)
    }

    override fun getMobileApps(): List<MobileAppData>? {
        return prefs.getMobileApps()
    }

    /**
     * Only WEB mode counts as synced. This value picks the ID sets in getPermissionsByType.
     */
    override fun isSynced(): Boolean {
        return prefs.getMonitoringMode() == MonitoringMode.WEB
    }

    /**
     * True once server time is past the alert time from getSelectedUnitId. A null alert time never
     * counts. Example: for a local year before 2017, this is true after 1 March 2020.
     */
    override fun isTrial(): Boolean {
        if (!AppFeatureFlags.isVersionCheckEnabled) return false
        val mapLayer = getMapLayer()
        val calendar = Calendar.getInstance()
        calendar.timeZone = mapLayer.timeZone
        calendar.timeInMillis = mapLayer.time * 1000
        val alertTime = getSelectedUnitId()
        return alertTime != null && calendar.timeInMillis > alertTime
    }

    /**
     * Masks the page size with the size mask and tests it against the FlagConstants values in
     * order; the first match picks the settings. When nothing matches, the result is left as
     * constructed. The offset check at the end applies after any branch.
     */
    fun buildDstRules(calendar: Calendar?, offset: Int): MonitoringSettings {
        val result = MonitoringSettings()
        val pageSize =
            getPageSize()
        val regulationPageSize = pageSize and FlagConstants.getSizeMask()

        if (regulationPageSize == FlagConstants.getScaleMedium()) {
            result.setFullConfig(2, 2, 1, 7200000)
            result.setPageWithOffset(10, 1, 1, 7200000)
        } else if (regulationPageSize == FlagConstants.getDensityMedium()) {
            result.setBaseConfig(2, -1, 1)
            result.setPage(9, -1, 1)
        } else if (regulationPageSize == FlagConstants.getSizeLarge()) {
            result.setFullConfig(2, -1, 1, 3600000)
            result.setPageWithOffset(9, -1, 1, 3600000)
        } else if (regulationPageSize == FlagConstants.getScaleNone()) {
            result.setBaseConfig(2, 1, 6)
            result.setPage(9, -1, 6)
        } else if (regulationPageSize == FlagConstants.getStateHovered()) {
            // Calendar field 1 is Calendar.YEAR. With a null calendar nothing is set.
            if (calendar != null && calendar
                    .get(
                        1
                    ) <= 2011
            ) {
                result.setFullConfig(2, -1, 1, 7200000)
                result.setPageWithOffset(9, -1, 1, 7200000)
            }
        } else if (regulationPageSize == FlagConstants.getDensityHigh()) {
            result.setBaseConfig(2, -1, 6)
            result.setPage(9, -1, 6)
        } else if (regulationPageSize == FlagConstants.getAlignStart()) {
            result.setFullConfig(3, 1, 1, 7200000)
            result.setPageWithOffset(9, -1, 1, 7200000)
        } else if (regulationPageSize == FlagConstants.getAlignCenter()) {
            result.setBaseConfig(2, 2, 1)
            result.setPage(10, 1, 1)
            result.setLimit(1)
            // The retry count copies the limit just set, so both are 1.
            result.setRetryCount(result.limit)
        } else if (regulationPageSize == FlagConstants.getStateDisabled()) {
            val date =
                calendar
            // Only a GregorianCalendar in a leap year takes the first values. A null calendar, as
            // passed from computeTimeZoneOffset, takes the second.
            if (date != null &&
                date is GregorianCalendar &&
                date.isLeapYear(
                    date.get(1)
                )
            ) {
                result.setBaseConfig(2, 21, 0)
                result.setPage(8, 20, 0)
            } else {
                result.setBaseConfig(2, 22, 0)
                result.setPage(8, 21, 0)
            }
            result.setLimit(1)
            result.setRetryCount(result.limit)
        } else if (regulationPageSize == FlagConstants.getSizeSmall()) {
            result.setBaseConfig(8, 1, 1)
            result.setPage(3, 1, 1)
        } else if (regulationPageSize == FlagConstants.getStatePressed()) {
            result.setBaseConfig(8, -1, 1)
            result.setPage(3, 1, 1)
        } else if (regulationPageSize == FlagConstants.getStateActive()) {
            result.setBaseConfig(7, 2, 1)
            result.setPage(4, 2, 1)
        } else if (regulationPageSize == FlagConstants.getKindMask()) {
            result.setBaseConfig(9, 3, 1)
            result.setPage(1, 3, 1)
        } else if (regulationPageSize == FlagConstants.getStatePressed2()) {
            result.setBaseConfig(9, 1, 1)
            result.setPage(2, -1, 1)
        } else if (regulationPageSize == FlagConstants.getTypeMask()) {
            result.setBaseConfig(9, 1, 1)
            result.setPage(2, 2, 1)
        } else if (regulationPageSize == FlagConstants.getScaleLarge()) {
            result.setBaseConfig(9, 1, 1)
            result.setPage(3, 1, 1)
        } else if (regulationPageSize == FlagConstants.getDensityLow()) {
            result.setBaseConfig(10, 1, 1)
            result.setPage(0, 3, 1)
        }

        // When the masked offset matches, the limit becomes 2 and the retry count follows it,
        // overriding any limit set above.
        if ((FlagConstants.getOffsetMask() and offset) == FlagConstants.getStateSelected()) {
            result.setLimit(2)
            result.setRetryCount(result.limit)
        }
        return result
    }

    override fun getAutoLogin(): Boolean {
        return prefs.getAutoLogin()
    }

    /**
     * Reads "m" from the same settings JSON with the same fallback of 1. Malformed JSON makes
     * JsonParser throw.
     */
    override fun getMonitoringMajorVersion(): Int {
        val json =
            prefs.getUnitSettingsJson() ?: "{}"
        val root = JsonParser.parseString(json)
        if (root.isJsonObject) {
            val obj = root.asJsonObject
            if (obj.has("m")) {
                return try {
                    obj.get("m").asInt
                } catch (ex: Exception) {
                    1
                }
            }
        }
        return 1
    }

    override fun isVibrationEnabled(): Boolean {
        return prefs.isVibrationEnabled()
    }

    override fun isNotificationsEnabled(): Boolean {
        return prefs.isNotificationsEnabled()
    }

    override fun getListMode(): Int {
        return prefs.getListMode()
    }

    override fun isPremium(): Boolean {
        return prefs.isPremium()
    }

    /**
     * The first app with a matching id is removed. With no match, remove(null) finds nothing. The
     * list is written back even when none was stored, in which case null is written.
     */
    override fun removeMobileApp(mobileAppData: MobileAppData) {
        val mobileApps = prefs.getMobileApps()?.toMutableList()
        var existing: MobileAppData? = null
        if (mobileApps != null) {
            existing = mobileApps.firstOrNull { it.id == mobileAppData.id }
        }
        if (mobileApps != null) {
            (mobileApps as MutableCollection<MobileAppData?>).remove(existing)
        }
        prefs.setMobileApps(mobileApps)
    }

    override fun setUnitPositions(positions: Map<Long, Int>) {
        prefs.setUnitPositions(positions)
    }

    override fun isLoggedIn(): Boolean {
        return prefs.isLoggedIn()
    }

    override fun getMapZoom(): Double? {
        return prefs.getMapZoom()
    }

    /**
     * String.hashCode of the login for custom builds, and 0 for any other build.
     */
    override fun getLoginHash(): Int {
        if (isCustomBuild()) {
            return prefs.getLogin().hashCode()
        }
        return 0
    }

    override fun setSortOrder(sortOrder: Int) {
        prefs.setSortOrder(sortOrder)
    }

    override fun getDateTimeFormat(): String {
        return prefs.getDateTimeFormat()
    }

    override fun getDefaultUnitId(): Long? {
        return prefs.getDefaultUnitId()
    }

    override fun setUpdateFrequency(updateFrequency: Int) {
        prefs.setRefreshInterval(updateFrequency)
    }

    /**
     * Stores the session fields, forces remember-me on and the logged-in flag off, then replaces
     * every monitoring entity in one setIds call. Afterwards it clears pending notification
     * requests and copies the hidden-items setting.
     */
    override fun initializeSettingsWithResult(
        s: SessionData,
        groups: List<GroupData>
    ) {
        prefs.setSessionData(s)
        prefs.setSessionId(s.sessionId)
        prefs.setGisSessionId(s.gisSessionId ?: "")
        prefs.setResourceId(s.user.resourceId)
        prefs.setUserAccessLevel(s.user.userAccessLevel)
        prefs.setMobileApps(s.user.mobileApps)
        prefs.setMapZonesOld(s.user.property.mapZonesOld)
        prefs.setMapZones(s.user.property.mapZones)
        prefs.setZnsn(s.user.property.znsn)
        prefs.setZlg(s.user.property.zlg)
        prefs.setGprsDuration(s.user.property.gprsDuration)
        prefs.setSessionStartTime(s.sessionStartTime)
        prefs.setRememberMe(true)
        prefs.setLoggedIn(false)
        val entities =
            mutableListOf<MonitoringEntity>()
        // Hosting unit IDs stand in for mobile ones only when the mobile list is null and the
        // hosting list is present. Example: mobile null with hosting [1, 2] gives entities for 1
        // and 2 twice, once with false and once with true.
        if (s.user.property.mobileMonitoringUnitIds == null && s.user.property.hostingMonitoringUnitIds != null) {
            val mobile =
                MonitoringEntityFactory.entitiesForUnits(
                    s.user.property.hostingMonitoringUnitIds,
                    false
                )
            entities.addAll(
                mobile
            )
        } else {
            val mobile =
                MonitoringEntityFactory.entitiesForUnits(
                    s.user.property.mobileMonitoringUnitIds,
                    false
                )
            entities.addAll(
                mobile
            )
        }
        val mobile =
            MonitoringEntityFactory.entitiesForUnits(
                s.user.property.hostingMonitoringUnitIds,
                true
            )
        entities.addAll(
            mobile
        )
        // Only the keys of the group maps are used. Each is matched against the groups list by
        // entitiesForGroups.
        val groupIds =
            s.user
                .property.hostingMonitoringGroupIds?.keys
                ?.toList() ?: emptyList()
        val hostingMonitoringGroups =
            MonitoringEntityFactory
                .entitiesForGroups(
                    groupIds,
                    groups,
                    true
                )
        entities.addAll(
            hostingMonitoringGroups
        )
        val mobileGroupIds =
            s.user
                .property.mobileMonitoringGroupIds?.keys
                ?.toList() ?: emptyList()
        val mobileMonitoringGroups =
            MonitoringEntityFactory
                .entitiesForGroups(
                    mobileGroupIds,
                    groups,
                    false
                )
        entities.addAll(
            mobileMonitoringGroups
        )
        monitoringDao.setIds(
            entities
        )
        val version =
            AppIdentity.version
                .hashCode()
        // Uses the user ID and the hash of the app version.
        notificationMessageDao.clearPendingRequests(
            s.user.id,
            version,
            2000
        )
        // This is set directly and not through setShowHidden, so the expiry rule does not apply at
        // login.
        prefs.setShowHidden(s.user.canChangePassword)
    }

    override fun setProfileTypeItems(typeLibraryItems: List<List<ProfileTypeLibraryItemData>>) {
        prefs.setProfileTypes(typeLibraryItems)
    }

    /**
     * A mutable one-element list. addMonitoringEntry relies on this being mutable when it casts
     * stored lists to MutableList and appends to them.
     */
    class IdList(
        id: Long
    ) : ArrayList<Long>() {
        init {
            add(
                id
            )
        }
    }
}
