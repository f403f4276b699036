/*
 * Serves units, groups, resources, sensors, video tags and track positions to callers by combining
 * a remote source, a local unit store and session settings, converting data models into domain
 * entities. Most reads are wrapped in safeCall from BaseRepository, and unit lists come from the
 * local store with the drivers bound to each unit attached through findDriversForUnit. Background
 * loading shares two id sets: loadUnit queues ids in flagQueue, and one delayed coroutine moves
 * them into pendingUnitIds before fetching and saving them; removeUnit also marks ids pending, and
 * setLoading clears the set while reconciling visible ids with loaded units. getUnitPositions
 * fills the positions cache that getLastPosition searches, so it must run first. Calls that change
 * unit or video data post an AccountBadgeEvent.
 */
package app.item

import ui.AppIdentity
import types.ItemType
import app.constants.UnitAccess
import app.constants.UnitCommandAccess
import events.AccountBadgeEvent
import events.EventObservable
import app.mapper.toDomain
import app.repository.UnitRepository
import app.settings.SessionSettings
import app.streams.StreamSettingsMapper
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.toDomainModels
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.BaseRepository
import com.jalberix.bravaro.data.repository.UnitStreamsSettingsData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Resource
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.SensorState
import com.jalberix.bravaro.domain.entities.SimpleUnit
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.video.StreamCamera
import com.jalberix.bravaro.domain.entities.video.UnitStreamsSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.math.abs

class ItemRepository(
    private val itemRemote: ItemRemote,
    private val itemLocal: ItemLocal,
    private val sessionLocal: SessionSettings,
    private val eventObservable: EventObservable
) : BaseRepository(), UnitRepository {

    /**
     * Coroutines launched by loadUnit run in this scope on the IO dispatcher, off the caller's
     * thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    /**
     * Ids already taken by loadUnit or removeUnit. loadUnit does not queue them again and
     * removeUnit returns early for them, until setLoading clears the set. The synchronized wrapper
     * lets the coroutine and caller threads share it.
     */
    private val pendingUnitIds: MutableSet<Long> = Collections.synchronizedSet(LinkedHashSet())
    /**
     * Ids waiting for the next batch fetch in loadUnit. As a concurrent sorted set it collapses
     * duplicate requests and can be added to while a batch reads it.
     */
    private val flagQueue: ConcurrentSkipListSet<Long> = ConcurrentSkipListSet()
    /**
     * While this job is active, further loadUnit calls only add to flagQueue and do not start a
     * second batch.
     */
    private var updateJob: Job? = null
    private var lastImageUrl: String = ""
    /**
     * Track cached by getUnitPositions for getLastPosition; it stays empty until the first fetch.
     */
    private var positions: List<Position> = emptyList()

    /**
     * Session-stored recent search ids short-circuit the remote call. Each stored string must
     * parse as a Long, or toLong throws NumberFormatException. On the remote path the ids of the
     * fetched resources are written back as strings before mapping.
     */
    override fun getResources(): List<Resource> = safeCall {
            val ids = sessionLocal.getRecentSearches()
            if (ids != null) {
                ids.map { Resource(it.toLong()) }
            } else {
                val list: List<ResourceData> = itemRemote.getResources(sessionLocal.sessionId)
                val stringIds: MutableList<String> = mutableListOf()
                for (resourceData in list) {
                    stringIds.add(resourceData.id.toString())
                }
                sessionLocal.setHiddenFields(stringIds)
                list.toResources()
            }
        }


    override fun getGroups(): List<Group> = safeCall {
            val unitGroups: List<GroupData> = itemRemote.getUnitGroups(sessionLocal.sessionId)
            unitGroups.toGroups(sessionLocal.sessionId)
        }

    /**
     * accessLevel is a bit mask, and a unit is kept only when it holds every bit of it. With mask
     * 0b101, a unit with 0b111 gives 0b101 and is kept, while 0b100 gives 0b100 and is dropped. A
     * null userAccessLevel counts as 0, and a null mask returns every unit.
     */
    override fun searchUnits(accessLevel: Long?): List<SimpleUnit> {
        return safeCall {
            var unitsData: List<UnitData> = itemRemote.getUnits(sessionLocal.sessionId)

            if (accessLevel != null) {
                unitsData = unitsData.filter { unit ->
                    ((unit.userAccessLevel ?: 0L) and accessLevel) == accessLevel
                }
            }

            unitsData.toSimpleUnits(sessionLocal.sessionId)
        }
    }

    /**
     * Units come from the local store, not the remote. Drivers are read once and matched to each
     * unit, while the session display settings are read again for every unit.
     */
    override fun getUnits(): List<AppUnit> = safeCall {
            val unitsData: List<UnitData> = itemLocal.getUnits()
            val drivers = sessionLocal.getDrivers().toDomainModels()
            val units: MutableList<AppUnit> = ArrayList(unitsData.size)
            for (unitData in unitsData) {
                val driversForUnit: List<Driver> = findDriversForUnit(unitData.id, drivers)
                val unit: AppUnit = unitData.toAppUnit(
                    sessionLocal.sessionId,
                    sessionLocal.getColumnCount(),
                    sessionLocal.getMapLayer(),
                    sessionLocal.isSoundEnabled(),
                    sessionLocal.isOffline(),
                    driversForUnit
                )
                units.add(unit)
            }
            units
        }

    /**
     * Each read calls the remote with the session timestamp and session id. It is not wrapped in
     * safeCall, so remote errors reach the caller.
     */
    override val totalUnits: Int
        get() {
            val session = sessionLocal.timestamp
            val language = sessionLocal.sessionId
            val count: Int = itemRemote.getUnitCount(
                session,
                language
            )
            return count
        }

    /**
     * A null name from the remote becomes an empty string, and the result is also kept in
     * lastImageUrl.
     */
    override fun getUnitField(unitId: Long, sid: String): String {
        return safeCall {
            val url: String = itemRemote.getItemName(unitId, sid).orEmpty()
            this.lastImageUrl = url
            url
        }
    }

    /**
     * Each read queries the remote with null as the third argument and maps the result to domain
     * sensors.
     */
    override val sensors: List<Sensor>
        get() {
            val timestamp = sessionLocal.timestamp
            val language = sessionLocal.sessionId
            val sensors = itemRemote.getSensors(timestamp, language, null)
            return sensors.toSensors()
        }

    /**
     * True when the session holds at least one visible unit id for the current sync state and
     * deletion flag.
     */
    override fun isLoaded(isDeleted: Boolean): Boolean {
        val isSynced = sessionLocal.isSynced()
        return sessionLocal.getVisibleUnitIds(isSynced, isDeleted).isNotEmpty()
    }

    override fun getUnit(unitId: Long): AppUnit {
        return safeCall {
            val unitData: UnitData = itemLocal.getUnit(unitId)

            if (!unitData.profileFields.isNullOrEmpty()) {
                // vehicleClass stays null when no field has that name, and then the lookup below
                // cannot change anything.
                val vehicleClass: ProfileFieldData? = unitData.profileFields?.find {
                    it.name == "vehicle_class"
                }

                // Replace the vehicle class key with its readable library name
                sessionLocal.profileTypeItems().forEach { items ->
                    items.find { item ->
                        item.key == vehicleClass?.value
                    }?.let { data ->
                        vehicleClass?.value = if (data.name.isNullOrEmpty()) {
                            // The matched item's name wins. If it is empty, the first named item
                            // of the same list is used, or null if none has a name. Example: with
                            // value "3" and list [{key "3", name ""}, {key "1", name "Car"}], the
                            // value becomes "Car". Because the value is replaced in place, later
                            // lists are matched against the new value.
                            items.find { !it.name.isNullOrEmpty() }?.name
                        } else {
                            data.name
                        }
                    }
                }
            }

            val driversList = sessionLocal.getDrivers().toDomainModels()

            val driversForUnit = this.findDriversForUnit(unitData.id, driversList)

            unitData.toAppUnit(
                sessionLocal.sessionId,
                sessionLocal.getColumnCount(),
                sessionLocal.getMapLayer(),
                sessionLocal.isSoundEnabled(),
                sessionLocal.isOffline(),
                driversForUnit
            )
        }
    }

    /**
     * Local units are filtered by the deletion flag and converted exactly as in getUnits.
     */
    override fun getUnitsFiltered(isDeleted: Boolean): List<AppUnit> {
        return safeCall {
            val units = itemLocal.getUnitsFiltered(isDeleted)

            val drivers = sessionLocal.getDrivers().toDomainModels()

            units.map { unit ->
                val driversForUnit = findDriversForUnit(unit.id, drivers)

                unit.toAppUnit(
                    sessionLocal.sessionId,
                    sessionLocal.getColumnCount(),
                    sessionLocal.getMapLayer(),
                    sessionLocal.isSoundEnabled(),
                    sessionLocal.isOffline(),
                    driversForUnit
                )
            }
        }
    }

    /**
     * Each group becomes a map key. If two group data entries convert to equal Group keys,
     * associate keeps the later entry's units.
     */
    override fun getUnitsByGroup(isDeleted: Boolean): Map<Group, List<AppUnit>> {
        return safeCall {
            val groupedUnits = itemLocal.getUnitsByGroup(isDeleted)

            val drivers = sessionLocal.getDrivers().toDomainModels()

            groupedUnits.entries.associate { (groupData, units) ->
                val group = groupData.toGroup(sessionLocal.sessionId)

                val appUnits = units.map { unit ->
                    val driversForUnit = findDriversForUnit(unit.id, drivers)

                    unit.toAppUnit(
                        sessionLocal.sessionId,
                        sessionLocal.getColumnCount(),
                        sessionLocal.getMapLayer(),
                        sessionLocal.isSoundEnabled(),
                        sessionLocal.isOffline(),
                        driversForUnit
                    )
                }

                group to appUnits
            }
        }
    }

    override val visibleUnits: List<AppUnit>
        get() {
            return safeCall {
                // Units must grant viewing, properties, connectivity and command access
                val flag = UnitAccess.VIEW.value() or UnitAccess.VIEW_PROPERTIES.value() or
                        UnitCommandAccess.VIEW_CONNECTIVITY_SETTINGS.value() or UnitCommandAccess.EXECUTE_COMMANDS.value() or
                        UnitCommandAccess.VIEW_CMD.value() or UnitCommandAccess.EDIT_CMD.value()

                val list: List<UnitData> = itemRemote.getAllUnits(sessionLocal.sessionId)
                val filterAccessLevel: List<UnitData> = list.filter { data ->
                    (data.userAccessLevel ?: 0L)
                        .and(flag) == flag
                }
                // Only units whose video params carry a status flag other than 0 or 1 pass. For
                // example, 2 is kept, while a missing videoParams or flag 0 is dropped.
                val filterParams = filterAccessLevel.filter {
                    val statusFlags: Int? = it.videoParams?.statusFlags
                    statusFlags != null && statusFlags != 0 && statusFlags != 1
                }
                return@safeCall filterParams.toWelmeRix(
                    sessionLocal.sessionId,
                    sessionLocal.getColumnCount(),
                    sessionLocal.getMapLayer(),
                    sessionLocal.isSoundEnabled(),
                    sessionLocal.isOffline()
                )
            }
        }

    /**
     * Answers with the largest unit id held by the local store.
     */
    override fun getUnitCount(): Long = itemLocal.getMaxUnitId()

    /**
     * Sensors for the unit are sorted by position, so the resulting sensor states follow that
     * order. A state entry is used only when its sensorId matches and the sensor has both a type
     * and a name. Returns null when the local store has no state for the unit. This function is
     * not wrapped in safeCall.
     */
    override fun getUnitState(unitId: Long): UnitState? {
        var allSensors = itemLocal.loadSensors()
        var domainSensors: List<Sensor> = allSensors.toSensors()
        val unitSensors = domainSensors.filter {
            it.unitId == unitId
        }.sortedBy { it.position }
        val unitState = itemLocal.getUnitState(unitId)
        val sensorStates: MutableList<SensorState> = mutableListOf()

        for (sensor in unitSensors) {
            val sensorId = sensor.sensorId
            val sensorType = sensor.type
            val sensorName = sensor.name

            unitState?.sensorStates?.forEach { state ->
                if (sensorId == state.sensorId && sensorType != null && sensorName != null) {
                    sensorStates.add(
                        SensorState(
                            id = sensorId,
                            type = sensorType,
                            name = sensorName,
                            value = state.value,
                            areTextParams = sensor.areTextParams,
                            intervalDescriptions = sensor.intervalDescriptions,
                            appearInPopup = sensor.appearInPopup ?: false
                        )
                    )
                }
            }
        }
        return unitState?.toDomain(
            sessionLocal.getMapLayer(),
            sensorStates
        )
    }

    override fun getUnitStates(): Map<Long, UnitState> {
            val sensorsList = itemLocal.loadSensors().toSensors()
            val states = itemLocal.getUnitStates()
            // Insertion order follows itemLocal.getUnitStates(). When that is null the result is an
            // empty map, never null.
            val map: MutableMap<Long, UnitState> = LinkedHashMap()

            states?.forEach { (unitId, unitState) ->
                val sensorStates: MutableList<SensorState> = mutableListOf()

                // For every unit, every sensor is checked against every state entry, so the cost
                // grows with units × sensors × states. Unlike getUnitState, sensor states here
                // follow loadSensors order, not position order.
                sensorsList.forEach { kSensorData ->
                    val sensorId = kSensorData.sensorId
                    val sensorType = kSensorData.type
                    val sensorName = kSensorData.name

                    unitState.sensorStates?.forEach { kSensorStateData ->
                        if (unitId == kSensorData.unitId && sensorId == kSensorStateData.sensorId && sensorType != null && sensorName != null) {
                            sensorStates.add(
                                SensorState(
                                    id = sensorId,
                                    type = sensorType,
                                    name = sensorName,
                                    value = kSensorStateData.value,
                                    areTextParams = kSensorData.areTextParams,
                                    intervalDescriptions = kSensorData.intervalDescriptions,
                                    appearInPopup = kSensorData.appearInPopup ?: false
                                )
                            )
                        }
                    }
                }

                map[unitId] = unitState.toDomain(
                    sessionLocal.getMapLayer(),
                    sensorStates
                )
            }

            return map
        }

    override fun getParameters2(
        unitIds: List<Long>?,
        isDeleted: Boolean
    ): List<List<Parameter>?> {
        // Only a null list is handled here. An empty list reaches unitIds.first(), which throws
        // NoSuchElementException.
        if (unitIds == null) {
            return emptyList()
        }

        // Only the first requested id is looked up locally. When it is found, that unit goes into
        // the session, and the returned list is empty because unitData is filled only on the
        // remote path.
        val unitWithParams = itemLocal.getUnits().find { it.id == unitIds.first() }

        var unitData: List<UnitData> = ArrayList()

        if (unitWithParams == null) {
            itemRemote.getMessageParams(
                unitIds,
                false,
                sessionLocal.sessionId
            )
            val unitsMap = itemRemote.getMessageParams(
                unitIds,
                isDeleted,
                sessionLocal.sessionId
            )
            if (unitsMap.containsKey(ItemType.AVL_UNIT)) {
                unitData = unitsMap[ItemType.AVL_UNIT] as List<UnitData>
            }
            // The session receives the fetched unit that matches the default unit id, or null when
            // none matches.
            val currentUnit = unitData.find {
                it.id == sessionLocal.getDefaultUnitId()
            }
            sessionLocal.addUnit(currentUnit)
        } else {
            sessionLocal.addUnit(unitWithParams)
        }

        // Posted on both paths so listeners reload unit data.
        eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)

        return unitData.map {
            it.parameters?.toParameters()
        }
    }

    /**
     * Parameters are returned in the same order as the fetched units, with null for a unit without
     * parameters. The fetched units are also saved locally. When the response has no AVL_UNIT
     * entry, an empty list is saved and returned.
     */
    override fun getUnitParameters(
        unitIds: List<Long>?,
        isDeleted: Boolean
    ): List<List<Parameter>?> {
        val itemsMap =
            itemRemote.getMessageParams(
                unitIds,
                isDeleted,
                sessionLocal.sessionId
            )

        var units: List<UnitData> = ArrayList()
        if (itemsMap.containsKey(ItemType.AVL_UNIT)) {
            units = itemsMap[ItemType.AVL_UNIT] as List<UnitData>
        }

        itemLocal.saveUnits(units)

        return units.map { unit ->
            unit.parameters?.toParameters()
        }
    }

    /**
     * Batches requests. For example, loadUnit(5) starts the job, and loadUnit(7) within 500 ms
     * only queues 7. After the delay both ids are fetched in one remote call. On failure the ids
     * return to the queue, but they are retried only when loadUnit is called again.
     */
    override fun loadUnit(unitId: Long) {
        if (!pendingUnitIds.contains(unitId)) {
            flagQueue.add(unitId)
        }

        // Returns when there is nothing to fetch, for example a pending id with an empty queue, or
        // when a batch is already scheduled.
        if (flagQueue.isEmpty() || updateJob?.isActive == true) {
            return
        }

        updateJob = scope.launch {
            delay(500)
            var ids: List<Long> = emptyList()
            try {
                // The snapshot is removed by value, so ids queued after it stay in flagQueue for
                // the next call.
                ids = synchronized(flagQueue) {
                    flagQueue.toList()
                }

                flagQueue.removeAll(ids.toSet())
                // The ids are marked pending before the remote call, so a loadUnit call made
                // during the fetch does not queue them again.
                pendingUnitIds.addAll(ids)

                val itemsByType = itemRemote.getUnitsByIds(
                    unitIds = ids,
                    asNeeded = sessionLocal.isExpired(),
                    sid = sessionLocal.sessionId
                )

                if (itemsByType.containsKey(ItemType.AVL_UNIT)) {
                    itemLocal.saveUnits(itemsByType[ItemType.AVL_UNIT] as List<UnitData>)
                }
            } catch (e: Exception) {
                pendingUnitIds.removeAll(ids.toSet())
                flagQueue.addAll(ids)
                e.printStackTrace()
            }
        }
    }

    /**
     * The remote update happens first. If it throws, nothing is saved locally and no event is
     * posted.
     */
    override fun setUnitTags(unitId: Long, settings: List<Triple<Int, Int, String>>) {
        itemRemote.updateNotificationSettings(
            sessionLocal.sessionId,
            unitId,
            settings
        )

        val streamSettings: UnitStreamsSettingsData? = sessionLocal.getStreamsSettings(unitId)

        val commandStreamSettings = UnitStreamsSettings().apply {
            // Map visibility is kept from the saved settings and defaults to true when none are
            // saved.
            isMainMapVisible = streamSettings?.isMapVisible ?: true
            // Each triple is camera id, flag bits and name. Entries with a blank name are dropped,
            // and bit 0 of the flags sets isEnabled.
            settings.forEach {
                if (it.third.isNotBlank()) {
                    // Example: (3, 5, "Front") gives an enabled camera 3, (4, 2, "Rear") gives a
                    // disabled camera 4, and (6, 1, " ") is skipped.
                    val camera = StreamCamera(
                        id = it.first,
                        name = it.third,
                        isEnabled = (it.second and 1) != 0
                    ).apply {
                        // Camera visibility carries over from the saved camera with the same id.
                        // Saved cameras whose ids are not in settings are not kept.
                        val savedCamera = streamSettings?.camerasList?.find { data ->
                            data.id == it.first
                        }
                        if (savedCamera != null) {
                            this.isVisible = savedCamera.isVisible
                        }
                    }
                    camerasList.add(camera)
                }
            }
        }

        sessionLocal.saveStreamsSettings(
            unitId,
            StreamSettingsMapper.toData(commandStreamSettings)
        )

        eventObservable.post(AccountBadgeEvent.VIDEO_SETTINGS_UPDATED)
    }

    /**
     * A null first or second value becomes 0, and the name is passed through unchanged.
     */
    override fun getUnitTags(vararg unitIds: Long): Map<Long, List<Triple<Int, Int, String>>> {
        return itemRemote.getVideoSettings(unitIds, sessionLocal.sessionId)
            .mapValues { (_, tags) -> tags.map { Triple(it.first ?: 0, it.second ?: 0, it.third) } }
    }

    /**
     * Picks the cached position nearest in time. With times 100 and 160 and unitTime 140, the
     * differences are 40 and 20, so 160 wins. On ties the earlier position wins, and an empty
     * cache gives null.
     */
    override fun getLastPosition(unitTime: Long): Position? {
        return positions.minByOrNull { position ->
            abs(position.time - unitTime)
        }
    }

    override fun getUnitPositions(
        sid: String,
        infoFlags: Long,
        fromTime: Long,
        toTime: Long
    ): List<Position> {
        return safeCall {
            // The cache is cleared before the remote call, so a failed fetch leaves it empty
            // instead of holding an older track.
            positions = listOf()

            val positions = itemRemote.getPositions(
                sid,
                infoFlags,
                fromTime,
                toTime,
                true
            ).map { it.toPosition() }

            // The local val shadows the property, so this assignment is the one that fills the
            // cache.
            this.positions = positions

            positions
        }
    }

    /**
     * The id, null included, is stored through setSelectedGroupId.
     */
    override fun selectUnit(unitId: Long?) {
        sessionLocal.setSelectedGroupId(unitId)
    }


    /**
     * Reconciles loaded units with visible ids. For example, visible [1,2,3] and loaded [2,4] give
     * missing [1,3] and stale [4]. The remote sync returns the units and groups to store, and
     * UNIT_UPDATE is posted at the end.
     */
    override fun setLoading(isDeleted: Boolean) {
        safeCall {
            val flag = sessionLocal.isSynced()
            val unitsList = getUnits()
            val visibleUnitIds: List<Long> = sessionLocal.getVisibleUnitIds(
                flag,
                isDeleted
            )
            val addedUnitIds: MutableList<Long> = mutableListOf()
            val removedUnitIds: MutableList<Long> = mutableListOf()

            val unitIds: List<Long> = unitsList.map { it.id }

            // Visible ids that are not loaded yet
            var missingIds: List<Long> = visibleUnitIds.filter {
                it !in unitIds
            }

            // Loaded ids that are no longer visible
            var staleIds: List<Long> = unitIds.filter {
                it !in visibleUnitIds
            }

            val currentGroups: List<Long> = itemLocal.getGroupIds()

            val unitIdsForType: List<Long> = sessionLocal.getFilteredUnitIds(flag)

            // Cleared here so later loadUnit and removeUnit calls can fetch these ids again.
            pendingUnitIds.clear()

            // When not deleted, the filtered ids are looked up as group ids. Their member units
            // are added to the missing set, and those members are not removed. For example, group
            // 10 with units [4,5] turns missing into {1,3,4,5} and stale into [].
            if (!isDeleted) {
                val groups = itemRemote.getUnitGroups(sessionLocal.sessionId)

                val groupedIds = missingIds.toMutableSet()

                unitIdsForType.forEach { groupId: Long ->
                    val groupData = groups.find { it.id == groupId }

                    groupedIds.addAll(
                        groupData?.unitIds ?: emptyList()
                    )
                }

                missingIds = groupedIds.toList()

                val groupedUnitIds = missingIds
                staleIds = staleIds.filter { id -> id !in groupedUnitIds }
            }

            // On first run every visible id is sent as added and none as removed, whatever is
            // already loaded.
            if (sessionLocal.isFirstRun()) {
                addedUnitIds.addAll(visibleUnitIds)
                removedUnitIds.addAll(emptyList<Long>())
                sessionLocal.saveLocale(true)
            } else {
                addedUnitIds.addAll(missingIds)
                removedUnitIds.addAll(staleIds)
            }

            // Only one of the group lists is sent, chosen by isDeleted. The expiry flag is passed
            // as well.
            val delta = itemRemote.syncMonitoringUnits(
                addedUnitIds,
                removedUnitIds,
                if (!isDeleted) unitIdsForType else null,
                if (isDeleted) currentGroups else null,
                sessionLocal.sessionId,
                sessionLocal.isExpired()
            )

            var kUnitDataList: List<UnitData> = ArrayList()
            if (delta.containsKey(ItemType.AVL_UNIT)) {
                kUnitDataList = delta[ItemType.AVL_UNIT] as List<UnitData>
            }

            // The removed ids go with the new data so the local store drops them in the same
            // replace.
            itemLocal.replaceUnits(kUnitDataList, removedUnitIds)

            var loadedGroups: List<GroupData> = ArrayList()
            if (delta.containsKey(ItemType.AVL_UNIT_GROUP)) {
                loadedGroups = delta[ItemType.AVL_UNIT_GROUP] as List<GroupData>
            }

            // Loaded groups are saved. The current group ids are passed as the second argument
            // only in the deleted case.
            itemLocal.saveGroups(
                loadedGroups,
                if (!isDeleted) listOf() else currentGroups
            )

            // The session's monitoring groups are updated only when the sync returned groups,
            // mapping each group id to its unit ids.
            if (loadedGroups.isNotEmpty()) {
                val map = loadedGroups.associate { it.id to it.unitIds }
                sessionLocal.updateMonitoringGroups(map, flag)
            }

            eventObservable.post(AccountBadgeEvent.UNIT_UPDATE)
        }
    }

    /**
     * The remote update runs first and, outside safeCall, any error leaves the local store
     * untouched. Afterward each non-null argument is mirrored locally.
     */
    override fun updateUnit(unitId: Long, params: String?, image: String?, flag: Boolean?) {
        itemRemote.updateItemProperties(
            unitId,
            params,
            image,
            flag,
            sessionLocal.sessionId
        )

        params?.let {
            itemLocal.setName(unitId, it)
        }
        image?.let {
            // The icon URL is built from the app base URL, the image id and the session id.
            val url = "${AppIdentity.instance.baseUrl()}/avl_library_image/0/32/$it?sid=${sessionLocal.sessionId}"
            itemLocal.setIconUrl(unitId, url)
        }
        flag?.let {
            itemLocal.setImageRotation(unitId, it)
        }
    }

    /**
     * Returns at once for a pending id. Otherwise the id is marked pending, and it stays pending
     * after success or failure until setLoading clears the set. Errors are printed, not rethrown.
     */
    override fun removeUnit(unitId: Long) {
        if (pendingUnitIds.contains(unitId)) {
            return
        }

        try {
            pendingUnitIds.add(unitId)
            val itemsByType = itemRemote.getUnitsByIds(
                unitIds = listOf(unitId),
                asNeeded = sessionLocal.isExpired(),
                sid = sessionLocal.sessionId
            )
            if (itemsByType.containsKey(ItemType.AVL_UNIT)) {
                itemLocal.saveUnits(itemsByType[ItemType.AVL_UNIT] as List<UnitData>)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scans the drivers linearly for those bound to unitId. Null or empty input gives a new empty
     * list.
     */
    private fun findDriversForUnit(
        unitId: Long,
        drivers: List<Driver>?
    ): List<Driver> {
        val boundDrivers: MutableList<Driver> = mutableListOf()
        if (drivers != null && drivers.isNotEmpty()) {
            drivers.forEach { driver ->
                if (driver.boundUnitId == unitId) {
                    boundDrivers.add(element = driver)
                }
            }
        }
        return boundDrivers
    }

}
