/*
 * Reads and writes items over the remote item API. Each public method builds a JSON params or
 * search-spec object and sends it in one of two ways: as a direct itemApi call, or as requests
 * queued on a BatchBuilder and run with batchApi.executeBatch. The raw reply then goes through
 * parseResponse and on to a mapper (ItemMapper, ItemEventsMapper or ItemsStateMapper) that
 * produces the data models. Every call takes the session id and reads the base URL from
 * urlHelper.getApiUrl() at call time. Batched methods depend on the order in which requests are
 * queued: results are found later by service name, or, in getVideoSettings, by position.
 */
package com.jalberix.bravaro.remote.item

import api.ApiResponse
import api.BaseApi
import api.GsonResponseHandler
import api.ResponseErrors
import api.ResponseParser
import remote.batch.BatchBuilder
import remote.batch.BatchRemote
import remote.batch.ServiceBatch
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.Sensor
import com.jalberix.bravaro.remote.parser.ItemsByTypeParser
import domain.ItemEventsResult
import app.item.ItemRemote
import domain.ItemsState
import events.EventsApi
import flags.DataFlags
import flags.MessageFilter
import flags.MessageFlags
import flags.SearchFlags
import flags.UnitFlags
import app.bravaro.api.ItemApi
import ui.RemoteException
import ui.UrlHelper
import types.ItemType

/**
 * Holds no mutable state besides its four collaborators. itemApi makes direct calls and appends
 * custom-property writes to batches, eventsApi queues subscribe and unsubscribe requests, and
 * batchApi executes batches. Gson instances are created for each call rather than shared.
 */
internal class ItemRemoteRepository(
    private val itemApi: ItemApi,
    private val eventsApi: EventsApi,
    private val batchApi: BatchRemote,
    private val urlHelper: UrlHelper,
) : BaseApi(), ItemRemote {

    override fun getResources(sid: String): List<ResourceData> {
        // Lists every resource: a null propVal makes the spec match sys_name against "*", and the
        // range 0..Int.MAX_VALUE covers all results.
        val spec = buildItemsSpec(
            type = ItemType.AVL_RESOURCE,
            force = 1,
            flags = UnitFlags.BASE.value,
            from = 0,
            to = Int.MAX_VALUE,
            propVal = null,
        )
        // The brief search reply is read as a list of Item and converted in one step by
        // ItemMapper.toResources.
        return parseResponse<List<Item>>(
            itemApi.searchItemsBrief(urlHelper.getApiUrl(), spec.toString(), sid)
        ).let(ItemMapper::toResources)
    }

    override fun getUnits(sid: String): List<UnitData> {
        // buildUnitSpec fixes the flags to BASE, IMAGE and CUSTOM_PROPERTIES and the range to
        // 0..0, so the only variable is the item type.
        val spec = buildUnitSpec(type = ItemType.AVL_UNIT)
        return parseResponse<List<Item>>(
            itemApi.searchItemsDetailed(urlHelper.getApiUrl(), spec.toString(), sid)
        ).let(ItemMapper::toUnits)
    }

    override fun getAllUnits(sid: String): List<UnitData> {
        // Differs from getUnits in three ways: it filters on the "whvm" property with mask
        // "!null", requests UnitFlags.ALL_FIELDS, and uses an empty sort type.
        val spec = buildWhvmSpec(type = ItemType.AVL_UNIT, force = 1, flags = UnitFlags.ALL_FIELDS.value, from = 0, to = 0)
        return parseResponse<List<Item>>(
            itemApi.searchItemsDetailed(urlHelper.getApiUrl(), spec.toString(), sid)
        ).let(ItemMapper::toUnits)
    }

    override fun resetMonitoringUpdate(itemId: Long, sid: String) {
        // Clears the mon_units_update_m custom property by writing an empty value; updateMonUnits
        // queues the same write inside a batch.
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, itemId)
            addProperty(KEY_NAME, CUSTOM_PROPERTY_ITEM_MONITORING_UPDATE)
            addProperty(KEY_VALUE, "")
        }
        // The parsed value is ignored; parseResponse is called only so that an error in the reply
        // is handled here.
        parseResponse<Any?>(itemApi.updateCustomProperty(urlHelper.getApiUrl(), params.toString(), sid))
    }

    override fun setZnsvList(itemId: Long, param: String, sid: String) {
        // The caller's string is stored as is as the value of the znsvlist custom property, with
        // no encoding applied.
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, itemId)
            addProperty(KEY_NAME, CUSTOM_PROPERTY_ZNSV_LIST)
            addProperty(KEY_VALUE, param)
        }
        parseResponse<Any?>(itemApi.updateCustomProperty(urlHelper.getApiUrl(), params.toString(), sid))
    }

    override fun getSensors(unitId: Long, sid: String, propertyId: Long?): List<SensorData> {
        // When propertyId is given, the spec matches sys_id against it instead of sys_name against
        // "*". For example, propertyId 42 gives propName "sys_id" and propValueMask "42".
        val spec = buildItemsSpec(
            type = ItemType.AVL_UNIT,
            force = 1,
            flags = UnitFlags.BASE.value or SearchFlags.SENSORS.value,
            from = 0,
            to = 0,
            propVal = propertyId,
        )
        // A sensor whose unitId is null is mapped with unit id 0.
        return parseResponse<List<Sensor>>(
            itemApi.getSensors(unitId, urlHelper.getApiUrl(), spec.toString(), sid)
        ).map { ItemMapper.toSensorData(it, it.unitId ?: 0L) }
    }

    override fun getItemEvents(
        sessionIds: Map<ItemType, Set<Long>>,
        sid: String,
    ): ItemEventsResult {
        // The event reply's serverTime and the caller's sessionIds are both passed to
        // ItemEventsMapper, which receives the API URL as well.
        return parseResponse<ItemEventsResponse>(
            itemApi.getItemEvents(urlHelper.getApiUrl(), sid)
        ).let { response ->
            ItemEventsMapper(sessionIds, response.serverTime, Gson())
                .map(response.events, urlHelper.getApiUrl())
        }
    }

    override fun getUnitCount(uid: Long, sid: String): Int {
        // Counts units with flags 0 and range 0..1, so only the count is wanted, not item data.
        val spec = buildItemsSpec(
            type = ItemType.AVL_UNIT,
            force = 1,
            flags = 0L,
            from = 0,
            to = 1,
            propVal = null,
        )
        // The reply is read as a Number and truncated to Int; for example, a value parsed as 12.0
        // becomes 12.
        return parseResponse<Number>(itemApi.countItems(urlHelper.getApiUrl(), spec.toString(), sid)).toInt()
    }

    override fun syncMonitoringUnits(
        mainUnits: List<Long>?,
        pendingUnlinkedUnits: List<Long>?,
        pendingProfileUnits: List<Long>?,
        loadMsgUnits: List<Long>?,
        sid: String,
        asNeeded: Boolean,
    ): Map<ItemType, List<*>> {
        // Works in two phases. The first batch applies subscription changes. Then data-flag
        // updates are sent: in one batch when there are fewer than 200 main units, otherwise in
        // 200-id chunks whose AVL_UNIT results are concatenated. Every list may be null or empty;
        // an empty list simply adds no request for that list.
        val gson = Gson()
        val batch = BatchBuilder()

        // Unsubscribes are queued ahead of subscribes in the same batch. The subscribe call
        // receives the negation of asNeeded as its third argument.
        if (!pendingUnlinkedUnits.isNullOrEmpty()) {
            eventsApi.unsubscribeUnits(batch, pendingUnlinkedUnits.toSet())
        }
        if (!mainUnits.isNullOrEmpty()) {
            eventsApi.subscribeUnits(batch, mainUnits.toSet(), !asNeeded)
        }

        // This batch runs and its reply is checked before any data-flag request is built, so the
        // flag updates are sent only after the subscription batch has returned. This batch is
        // executed even when both lists are empty.
        parseResponse<ServiceBatch>(
            batchApi.executeBatch(urlHelper.getApiUrl(), batch, sid)
        )

        val statesMap = mutableMapOf<ItemType, List<Any>>()
        // A null mainUnits counts as 0 and takes the single-batch path. For example, 199 ids take
        // one batch, while 200 ids take the chunked path.
        val useSingleBatch = (mainUnits?.size ?: 0) < 200

        if (useSingleBatch) {
            val full = BatchBuilder()
            // A single update_data_flags request carries all four lists, combined by
            // DataFlags.buildSpec.
            updateDataFlags(full, mainUnits, pendingUnlinkedUnits, pendingProfileUnits, loadMsgUnits, gson)
            val batchResult = parseResponse<ServiceBatch>(
                batchApi.executeBatch(urlHelper.getApiUrl(), full, sid)
            )
            // The data-flag result is located by service name. The !! throws if the batch reply
            // lacks it. The cast to a map keyed by ItemType depends on the ItemsByTypeParser that
            // updateDataFlags registered for this request.
            val flagResult = batchResult
                .findResultByService(API_UPDATE_DATA_FLAGS)!!
                .let { parseResponse<Any>(it) } as Map<ItemType, List<Any>>
            statesMap.putAll(flagResult)
        } else {
            // chunked(200) splits the ids in order; for example, 450 ids become chunks of 200, 200
            // and 50, and each chunk is one batch call.
            val chunks = mainUnits?.chunked(200) ?: emptyList()

            // The non-main lists go into their own batch, with the subscribe list set to null.
            // This batch is sent only when at least one of those lists has entries.
            if (!pendingUnlinkedUnits.isNullOrEmpty() ||
                !pendingProfileUnits.isNullOrEmpty() ||
                !loadMsgUnits.isNullOrEmpty()
            ) {
                val flagBatch = BatchBuilder()
                updateDataFlags(flagBatch, null, pendingUnlinkedUnits, pendingProfileUnits, loadMsgUnits, gson)
                val flagRaw = parseResponse<ServiceBatch>(
                    batchApi.executeBatch(urlHelper.getApiUrl(), flagBatch, sid)
                )
                val flagResult = flagRaw
                    .findResultByService(API_UPDATE_DATA_FLAGS)!!
                    .let { parseResponse<Any>(it) } as Map<ItemType, List<Any>>
                statesMap.putAll(flagResult)
            }

            // The merged AVL_UNIT list starts with the units returned by the flag batch, followed
            // by each chunk's units in chunk order. Other item types from the flag batch stay in
            // statesMap unchanged.
            val combined = statesMap[ItemType.AVL_UNIT]?.toMutableList() ?: mutableListOf()
            chunks.forEach { chunk ->
                val chunkBatch = BatchBuilder().also {
                    // Each chunk request carries only its subscribe ids; the other three lists are
                    // null.
                    updateDataFlags(it, chunk, null, null, null, gson)
                }
                val batchResult = parseResponse<ServiceBatch>(
                    batchApi.executeBatch(urlHelper.getApiUrl(), chunkBatch, sid)
                )
                val chunkResult = batchResult
                    .findResultByService(API_UPDATE_DATA_FLAGS)!!
                    .let { parseResponse<Any>(it) } as Map<*, *>
                // A chunk reply with no AVL_UNIT entry adds nothing to the merged list.
                val units = chunkResult[ItemType.AVL_UNIT] as List<Any>? ?: emptyList()
                combined.addAll(units)
            }
            statesMap[ItemType.AVL_UNIT] = combined
        }

        return ItemMapper.toStatesMap(statesMap)
    }

    override fun getMonitoringStates(
        units: List<Long>?,
        asNeeded: Boolean,
        sid: String,
    ): Map<ItemType, List<*>> {
        // When units is null or empty, the flag object stays empty but is still sent. Mode 1 is
        // used when asNeeded is true and mode 2 otherwise; the same DataFlags.monitoringFlags()
        // value goes in either way.
        val flags = JsonObject().apply {
            if (!units.isNullOrEmpty()) {
                addProperty(KEY_TYPE, COLUMN_TYPE)
                addProperty(KEY_MAX_ITEMS, -1)
                add("data", JsonArray().apply { units.forEach { add(it) } })
                if (asNeeded) {
                    addProperty(KEY_MODE, 1)
                    addProperty(KEY_FLAGS, DataFlags.monitoringFlags())
                } else {
                    addProperty(KEY_MODE, 2)
                    addProperty(KEY_FLAGS, DataFlags.monitoringFlags())
                }
            }
        }
        val params = JsonObject().apply {
            // The spec is sent as an array that holds this single flag object.
            add(SPEC_INT, JsonArray().apply { add(flags) })
        }
        return parseResponse<Map<ItemType, List<Any>>>(
            itemApi.updateDataFlags(urlHelper.getApiUrl(), params.toString(), sid)
        ).also { result ->
            result[ItemType.AVL_UNIT]?.forEachIndexed { index, any ->
                (any as Item).id = units?.get(index)
            }
        }.let(ItemMapper::toStatesMap)
    }

    override fun getUnitGroups(sid: String): List<GroupData> {
        val params = buildUnitSpec(type = ItemType.AVL_UNIT_GROUP)
        // Uses the same fixed spec as getUnits, but with the group type and the plain searchItems
        // call.
        return parseResponse<List<Item>>(
            itemApi.searchItems(urlHelper.getApiUrl(), params.toString(), sid)
        ).let(ItemMapper::toGroups)
    }

    @Throws(RemoteException::class)
    override fun getProfileTypes(sid: String): List<List<ProfileTypeLibraryItemData>> {
        val params = JsonObject().apply { addProperty(KEY_LANG, "") }
        val profiles = try {
            parseResponse<List<List<ProfileType>>>(
                itemApi.getTypeLibrary(urlHelper.getApiUrl(), params.toString(), sid)
            )
        } catch (e: RemoteException) {
            // Treat error code 2 as an empty result.
            if (e.code == 2) emptyList() else throw e
        }
        // Each inner list is mapped on its own, so the outer nesting of the reply is kept.
        return profiles.map(ItemMapper::toProfileTypes)
    }

    override fun getMessageParams(
        units: List<Long>?,
        asNeeded: Boolean,
        sid: String,
    ): Map<ItemType, List<*>> {
        // Same request shape as getMonitoringStates, but with MessageFlags.MESSAGE_PARAMS as the
        // flags, and with the same id back-filling afterwards.
        val flags = JsonObject().apply {
            if (!units.isNullOrEmpty()) {
                addProperty(KEY_TYPE, COLUMN_TYPE)
                addProperty(KEY_MAX_ITEMS, -1)
                add("data", JsonArray().apply { units.forEach { add(it) } })
                if (asNeeded) {
                    addProperty(KEY_MODE, 1)
                    addProperty(KEY_FLAGS, MessageFlags.MESSAGE_PARAMS.value)
                } else {
                    addProperty(KEY_MODE, 2)
                    addProperty(KEY_FLAGS, MessageFlags.MESSAGE_PARAMS.value)
                }
            }
        }
        val params = JsonObject().apply {
            add(SPEC_INT, JsonArray().apply { add(flags) })
        }
        return parseResponse<Map<ItemType, List<Any>>>(
            itemApi.updateDataFlags(urlHelper.getApiUrl(), params.toString(), sid)
        ).also { result ->
            result[ItemType.AVL_UNIT]?.forEachIndexed { index, any ->
                (any as Item).id = units?.get(index)
            }
        }.let(ItemMapper::toStatesMap)
    }

    override fun unlinkMonitoringUnits(monitoringUnitId: Long, monitoringUnits: List<Long>, sid: String) {
        // Both custom-property writes go out in a single batch. loadTopMsg set to false selects
        // m_monu for the list and writes "0" to m_mm. The result is parsed only for its error
        // handling.
        val batch = BatchBuilder()
        updateMonitoringUnitsList(batch, monitoringUnitId, monitoringUnits.toList(), loadTopMsg = false, gson = Gson())
        updateMonitoringMode(batch, monitoringUnitId, loadTopMsg = false, gson = Gson())
        parseResponse<ServiceBatch>(
            batchApi.executeBatch(urlHelper.getApiUrl(), batch, sid)
        )
    }

    override fun getUnitsByIds(
        unitIds: List<Long>,
        asNeeded: Boolean,
        sid: String,
    ): Map<ItemType, List<*>> {
        val batch = BatchBuilder()
        // Queues an extended subscribe followed by a mode-1 data-flag request, so the states come
        // back in the same round trip as the subscription.
        eventsApi.subscribeUnitsExtended(batch, unitIds.toSet(), !asNeeded)
        buildMonUnitsUpdate(batch, unitIds, Gson())
        val batchResult = parseResponse<ServiceBatch>(
            batchApi.executeBatch(urlHelper.getApiUrl(), batch, sid)
        )
        return batchResult
            .findResultByService(API_UPDATE_DATA_FLAGS)!!
            .let { parseResponse<Map<ItemType, List<Any>>>(it) }
            .also { result ->
                result[ItemType.AVL_UNIT]?.forEachIndexed { index, any ->
                    (any as Item).apply {
                        // Unlike getMonitoringStates, this only fills in missing ids, so an id
                        // present in the reply is kept.
                        if (this.id == null) this.id = unitIds[index]
                    }
                }
            }
            .let(ItemMapper::toStatesMap)
    }

    override fun getMonitoringUnitsStates(
        unitId: Long,
        unitsIds: List<Long>?,
        monitoringUnits: List<Long>,
        sid: String,
        asNeeded: Boolean,
    ): Map<ItemType, List<*>> {
        // With no unitsIds, an empty map is returned and no request is sent.
        return if (!unitsIds.isNullOrEmpty()) {
            // buildSet keeps insertion order and drops duplicates. For example, monitoringUnits
            // [1, 2] and unitsIds [2, 3] give [1, 2, 3].
            val unitsList = buildSet {
                addAll(monitoringUnits)
                addAll(unitsIds)
            }
            // Four requests share one batch, queued in this order: the list write, the data flags
            // for unitsIds, the event subscribe, and the clearing of mon_units_update_m. Only the
            // data-flag result is read back.
            val batch = BatchBuilder()
            updateMonitoringUnitsList(batch, unitId, unitsList.toList(), false, Gson())
            updateDataFlags(batch, unitsIds, emptyList(), null, null, Gson())
            eventsApi.subscribeUnits(batch, unitsIds.toSet(), !asNeeded)

            updateMonUnits(batch, unitId, Gson())

            batch
                .let { parseResponse<ServiceBatch>(batchApi.executeBatch(urlHelper.getApiUrl(), it, sid)) }
                .findResultByService(API_UPDATE_DATA_FLAGS)!!
                .let { parseResponse<Map<ItemType, List<Any>>>(it) }
                .let(ItemMapper::toStatesMap)
        } else {
            emptyMap()
        }
    }

    override fun getMeasureSettings(lang: String, measureType: Int, sid: String): ItemsState {
        // The reply to checkEventUpdates is read as an ItemStatesResponse and converted by
        // ItemsStateMapper.parse, the same parser getEventsAndStates uses for its unit states.
        val params = JsonObject().apply {
            addProperty(KEY_LANG, lang)
            addProperty(KEY_MEASURE, measureType)
            addProperty("detalization", DETALIZATION_EXTENDED)
        }
        return parseResponse<ItemStatesResponse>(
            itemApi.checkEventUpdates(urlHelper.getApiUrl(), params.toString(), sid)
        ).let { ItemsStateMapper.parse(it) }
    }

    override fun getPositions(
        sid: String,
        itemId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadLocations: Boolean,
        loadCount: Long,
    ): List<PositionData> {
        // The same MessageFilter.ALL_MESSAGES value is sent as both the flags mask and the flags
        // for the interval timeFrom..timeTo.
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, itemId)
            addProperty(KEY_TIME_FROM, timeFrom)
            addProperty(KEY_TIME_TO, timeTo)
            addProperty(KEY_FLAGS_MASK, MessageFilter.ALL_MESSAGES.value)
            addProperty(KEY_FLAGS, MessageFilter.ALL_MESSAGES.value)
            addProperty(KEY_LOAD_LOCATIONS, loadLocations)
            addProperty(KEY_LOAD_COUNT, loadCount)
        }
        // The !! throws if ItemMapper.toPositionData returns null for any position.
        return parseResponse<List<Position>>(
            itemApi.loadMessagesInterval(urlHelper.getApiUrl(), params.toString(), sid)
        ).map { ItemMapper.toPositionData(it)!! }
    }

    override fun setMonitoringGroups(
        unitsIdsList: Map<Long, List<Long>>,
        monitoringUnitId: Long,
        sid: String,
    ) {
        // The map is stored as a JSON string; for example, {5: [1, 2]} becomes {"5":[1,2]},
        // because Gson writes map keys as strings.
        val value = Gson().toJson(unitsIdsList)
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, monitoringUnitId)
            addProperty(KEY_NAME, CUSTOM_PROPERTY_MONITORING_GROUPS)
            addProperty(KEY_VALUE, value)
        }
        parseResponse<Any?>(itemApi.updateCustomProperty(urlHelper.getApiUrl(), params.toString(), sid))
    }

    override fun updateItemProperties(
        itemId: Long,
        name: String?,
        icon: String?,
        isRotated: Boolean?,
        sid: String,
    ) {
        // A request is queued only for each argument that is not null. When all three are null, an
        // empty batch is still executed.
        val batch = BatchBuilder().apply {
            if (name != null) {
                val params = JsonObject().apply {
                    addProperty(KEY_ITEM_ID, itemId)
                    addProperty(KEY_NAME, name)
                }
                addRequest(ITEM_UPDATE_NAME, params, GsonResponseHandler(Gson()))
            }
            if (icon != null) {
                val params = JsonObject().apply {
                    addProperty(KEY_ITEM_ID, itemId)
                    addProperty("libId", 0)
                    addProperty("path", icon)
                }
                addRequest(ITEM_UPDATE_IMAGE, params, GsonResponseHandler(Gson()))
            }
            if (isRotated != null) {
                // The rotation flag is stored as the number 1 or 0, not as a boolean.
                val rotated = if (isRotated) 1 else 0
                val params = JsonObject().apply {
                    addProperty(KEY_ITEM_ID, itemId)
                    addProperty(KEY_NAME, CUSTOM_PROPERTY_IMAGE_ROTATED)
                    addProperty(KEY_VALUE, rotated)
                }
                addRequest(ITEM_UPDATE_CUSTOM_PROPERTY, params, GsonResponseHandler(Gson()))
            }
        }
        val batchResult = parseResponse<ServiceBatch>(
            batchApi.executeBatch(urlHelper.getApiUrl(), batch, sid)
        )
        // Each result is looked up by service name and parsed on its own, in the order name,
        // image, rotation, so an error in any one of them is handled. A request that was never
        // queued has no result and is skipped.
        batchResult
            .findResultByService(ITEM_UPDATE_NAME)
            ?.let { parseResponse<Any>(it) }

        batchResult
            .findResultByService(ITEM_UPDATE_IMAGE)
            ?.let { parseResponse<Any>(it) }

        batchResult
            .findResultByService(ITEM_UPDATE_CUSTOM_PROPERTY)
            ?.let { parseResponse<Any>(it) }
    }

    override fun getEventsAndStates(
        sessionIds: Map<ItemType, Set<Long>>,
        sid: String,
    ): Pair<ItemEventsResult, ItemsState> {
        // A single getItemEvents call supplies both the events and the unit states.
        val response = parseResponse<ItemEventsResponse>(
            itemApi.getItemEvents(urlHelper.getApiUrl(), sid)
        )
        val events = response.events
        // If the unit states are missing, or their states field is null, an empty
        // ItemStatesResponse is parsed instead, so the second value of the pair is always built.
        val states = response.unitsStates
            ?.takeIf { it.states != null }
            ?: ItemStatesResponse(mapOf())
        val eventResult = ItemEventsMapper(sessionIds, response.serverTime, Gson())
            .map(events, urlHelper.getApiUrl())
        return Pair(eventResult, ItemsStateMapper.parse(states))
    }

    override fun getItemName(unitId: Long, sid: String): String? {
        // Sends filterType "id" and a filterValue holding the one-element array [unitId] to
        // getHwTypes, and reads the reply as a nullable string.
        val params = JsonObject().apply {
            addProperty("filterType", "id")
            add("filterValue", Gson().toJsonTree(arrayOf(unitId)))
        }
        return parseResponse<String?>(
            itemApi.getHwTypes(urlHelper.getApiUrl(), params.toString(), sid)
        )
    }

    override fun setMonitoringMode(mode: MonitoringMode, uid: Long, sid: String) {
        // Writes mode.mode to m_mm2. This is a different property from m_mm, which
        // updateMonitoringMode sets to "1" or "0".
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, uid)
            addProperty(KEY_NAME, CUSTOM_PROPERTY_MONITORING_MODE)
            addProperty(KEY_VALUE, mode.mode)
        }
        parseResponse<Any?>(itemApi.updateCustomProperty(urlHelper.getApiUrl(), params.toString(), sid))
    }

    override fun setMonitoringUnitsList(
        unitsIdsList: List<Long>,
        monitoringUnitId: Long,
        sid: String,
    ) {
        // The ids are stored in m_monu as a JSON array string; for example, [7, 9] becomes
        // "[7,9]". updateMonitoringUnitsList writes the same property in batch form.
        val value = Gson().toJson(unitsIdsList)
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, monitoringUnitId)
            addProperty(KEY_NAME, CUSTOM_PROPERTY_MONITORING_UNITS_LIST)
            addProperty(KEY_VALUE, value)
        }
        parseResponse<Any?>(itemApi.updateCustomProperty(urlHelper.getApiUrl(), params.toString(), sid))
    }

    override fun updateNotificationSettings(
        sid: String,
        itemId: Long,
        settings: List<Triple<Int?, Int?, String>>,
    ) {
        // One JSON object is added for each setting, so positions in the sent array match
        // positions in settings. A setting with a blank name adds an empty object that keeps its
        // slot.
        val videoSettings = JsonArray()
        // Bit mask of the channels whose flags have the lowest bit set.
        var enabledChannels = 0
        // When a name is not blank, the flags value must not be null, or the !! below throws.
        // Example: flags 3 at index 0 and flags 1 at index 2 set bits 0 and 2, so enabledChannels
        // becomes 5.
        for (i in settings.indices) {
            val videoSetting = JsonObject()
            if (!settings[i].third.isBlank()) {
                videoSetting.addProperty(CHANNEL_KEY, settings[i].first)
                videoSetting.addProperty(FLAG_KEY, settings[i].second)
                videoSetting.addProperty(NAME_KEY, settings[i].third)
                if ((settings[i].second!! and 1) != 0) {
                    enabledChannels = setBit(enabledChannels, i)
                }
            }
            videoSettings.add(videoSetting)
        }
        val params = JsonObject().apply {
            addProperty(KEY_ITEM_ID, itemId)
            add("settings", videoSettings)
        }
        parseResponse<Any>(
            itemApi.updateVideoSettings(urlHelper.getApiUrl(), params.toString(), sid)
        )
    }

    override fun getNotifications(itemId: Long, sid: String): List<NotificationData> {
        // Searches resources by the notifications property, then asks for the templates of itemId
        // using that spec.
        val spec = buildNotificationsSpec()
        return parseResponse<List<NotificationTemplate>>(
            itemApi.getNotificationTemplates(itemId, urlHelper.getApiUrl(), spec.toString(), sid)
        ).let(ItemMapper::toNotifications)
    }

    override fun getVideoSettings(
        unitIds: LongArray,
        sid: String,
    ): Map<Long, List<Triple<Int?, Int?, String>>> {
        // One batch carries one video-settings request per unit. The results are matched back to
        // unitIds by position.
        val batchResult = parseResponse<ServiceBatch>(
            batchApi.executeBatch(urlHelper.getApiUrl(), buildVideoSettingsBatch(unitIds), sid)
        )
        // A LinkedHashMap keeps the order of the results. A result that fails to parse, or parses
        // to null through !!, is logged and its unit left out. A null results list yields an empty
        // map.
        return linkedMapOf<Long, List<Triple<Int?, Int?, String>>>().also { settings ->
            batchResult.getResults()?.forEachIndexed { index, result ->
                try {
                    val parseResult =
                        parseResponse<List<Triple<Int?, Int?, String>>?>(result)!!
                    settings[unitIds[index]] = parseResult
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun buildUnitSpec(type: ItemType): JsonObject {
        // Flags combine BASE, IMAGE and CUSTOM_PROPERTIES; the range 0..0 and force 1 are fixed.
        val unitDetailsFlags =
            UnitFlags.BASE.value or
                UnitFlags.IMAGE.value or
                UnitFlags.CUSTOM_PROPERTIES.value

        val spec = JsonObject().apply {
            addProperty(KEY_ITEMS_TYPE, type.type)
            addProperty(KEY_SORT, SORT_ASC)
            addProperty(KEY_PROP_NAME, PROP_NAME)
            addProperty(KEY_PROP_VALUE_MASK, "*")
        }
        return JsonObject().apply {
            addProperty(KEY_FLAGS, unitDetailsFlags)
            addProperty(KEY_FORCE, 1)
            addProperty(KEY_FROM, 0)
            addProperty(KEY_TO, 0)
            add(SPEC_INT, spec)
        }
    }

    private fun buildWhvmSpec(type: ItemType, force: Int, flags: Long, from: Int, to: Int): JsonObject {
        // Matches items whose whvm property is not null, using an empty sort type. The caller
        // supplies the flags, force and range.
        val spec = JsonObject().apply {
            addProperty(KEY_ITEMS_TYPE, type.type)
            addProperty(KEY_SORT, "")
            addProperty(KEY_PROP_NAME, "whvm")
            addProperty(KEY_PROP_VALUE_MASK, "!null")
        }
        return JsonObject().apply {
            addProperty(KEY_FLAGS, flags)
            addProperty(KEY_FORCE, force)
            addProperty(KEY_FROM, from)
            addProperty(KEY_TO, to)
            add(SPEC_INT, spec)
        }
    }

    private fun buildItemsSpec(
        type: ItemType,
        force: Int,
        flags: Long,
        from: Int,
        to: Int,
        propVal: Long?,
    ): JsonObject {
        // A null propVal matches sys_name against "*"; otherwise sys_id must equal the id's
        // decimal text.
        val spec = JsonObject().apply {
            addProperty(KEY_ITEMS_TYPE, type.type)
            addProperty(KEY_SORT, SORT_ASC)
            addProperty(KEY_PROP_NAME, if (propVal == null) PROP_NAME else PROP_ID)
            addProperty(KEY_PROP_VALUE_MASK, propVal?.toString() ?: "*")
        }
        return JsonObject().apply {
            addProperty(KEY_FLAGS, flags)
            addProperty(KEY_FORCE, force)
            addProperty(KEY_FROM, from)
            addProperty(KEY_TO, to)
            add(SPEC_INT, spec)
        }
    }

    private fun buildNotificationsSpec(): JsonObject {
        // Sorts and filters on the notifications property of resources. The propType is
        // propitemname, and the flags are SearchFlags BASE and NOTIFICATIONS.
        val spec = JsonObject().apply {
            addProperty(KEY_ITEMS_TYPE, ItemType.AVL_RESOURCE.type)
            addProperty(KEY_PROP_TYPE, PROP_NAME_ADM)
            addProperty(KEY_SORT, NOTIFICATIONS)
            addProperty(KEY_PROP_NAME, NOTIFICATIONS)
            addProperty(KEY_PROP_VALUE_MASK, "*")
        }
        return JsonObject().apply {
            addProperty(KEY_FLAGS, SearchFlags.BASE.value or SearchFlags.NOTIFICATIONS.value)
            addProperty(KEY_FORCE, 1)
            addProperty(KEY_FROM, 0)
            addProperty(KEY_TO, 0)
            add(SPEC_INT, spec)
        }
    }

    private fun buildVideoSettingsBatch(unitIds: LongArray): BatchBuilder {
        // Requests are queued in unitIds order, each parsed by NotificationSettingsCallback;
        // getVideoSettings relies on that order to pair results with ids.
        return BatchBuilder().apply {
            unitIds.forEach { unitId ->
                JsonObject().apply {
                    addProperty(KEY_ITEM_ID, unitId)
                }.let {
                    addRequest(API_GET_VIDEO_SETTINGS, it, NotificationSettingsCallback())
                }
            }
        }
    }

    private fun buildMonUnitsUpdate(
        batch: BatchBuilder, units: List<Long>?,
        gson: Gson,
    ): BatchBuilder {
        // With null or empty units, the spec array holds one empty object. Otherwise the request
        // asks in mode 1 for DataFlags.unitFlags() on those ids.
        val flagObj = JsonObject()
        if (!units.isNullOrEmpty()) {
            flagObj.addProperty(KEY_TYPE, COLUMN_TYPE)
            flagObj.addProperty(KEY_MAX_ITEMS, -1)
            val idsArray = JsonArray()
            units.forEach { idsArray.add(it) }
            flagObj.add("data", idsArray)
            flagObj.addProperty(KEY_MODE, 1)
            flagObj.addProperty(KEY_FLAGS, DataFlags.unitFlags())
        }
        val params = JsonObject().apply {
            add(SPEC_INT, JsonArray().apply { add(flagObj) })
        }
        batch.addRequest(
            API_UPDATE_DATA_FLAGS,
            params,
            ItemsByTypeParser(gson, urlHelper.getApiUrl()),
        )
        return batch
    }

    private fun updateDataFlags(
        batch: BatchBuilder,
        subscribeItemIds: List<Long>?,
        unsubscribeItemIds: List<Long>?,
        flags: List<Long>?,
        loadTopMsgUnitIds: List<Long>?,
        gson: Gson,
    ): BatchBuilder {
        // DataFlags.buildSpec builds the spec. Its third list, named flags, is where
        // syncMonitoringUnits passes pendingProfileUnits.
        val flagsSpec = DataFlags.buildSpec(
            subscribeItemIds,
            unsubscribeItemIds,
            flags,
            loadTopMsgUnitIds,
        )
        val params = JsonObject().apply {
            add(SPEC_INT, flagsSpec)
        }
        // Registering ItemsByTypeParser is what allows callers to treat this request's batch
        // result as a map keyed by ItemType.
        batch.addRequest(
            API_UPDATE_DATA_FLAGS,
            params,
            ItemsByTypeParser(gson, urlHelper.getApiUrl()),
        )
        return batch
    }

    private fun updateMonUnits(
        batch: BatchBuilder,
        monitoringUnitId: Long,
        gson: Gson,
    ): BatchBuilder {
        // The batch form of resetMonitoringUpdate: it queues an empty write to mon_units_update_m
        // instead of sending it at once.
        return itemApi.appendCustomProperty(
            batch,
            monitoringUnitId,
            CUSTOM_PROPERTY_ITEM_MONITORING_UPDATE,
            "",
            gson,
        )
    }

    private fun setBit(value: Int, bit: Int): Int {
        // Example: setBit(1, 2) gives 5. Int shl uses only the low five bits of the shift count,
        // so bit 33 sets bit 1.
        return value or (1 shl bit)
    }

    private fun updateMonitoringUnitsList(
        batch: BatchBuilder,
        monitoringUnitId: Long,
        monitoringUnits: List<Long>,
        loadTopMsg: Boolean,
        gson: Gson,
    ): BatchBuilder {
        // loadTopMsg chooses between monu and m_monu as the property; the value is the ids written
        // as a JSON array string.
        return itemApi.appendCustomProperty(
            batch,
            monitoringUnitId,
            if (loadTopMsg) CUSTOM_PROPERTY_UNLINK_MONITORING_UNITS_LIST
            else CUSTOM_PROPERTY_MONITORING_UNITS_LIST,
            gson.toJson(monitoringUnits),
            gson,
        )
    }

    private fun updateMonitoringMode(
        batch: BatchBuilder,
        monitoringUnitId: Long,
        loadTopMsg: Boolean,
        gson: Gson,
    ): BatchBuilder {
        // Writes "1" or "0" to m_mm, depending on loadTopMsg.
        return itemApi.appendCustomProperty(
            batch,
            monitoringUnitId,
            CUSTOM_PROPERTY_MONITORING_MODE_FLAG,
            if (loadTopMsg) "1" else "0",
            gson,
        )
    }

    class NotificationSettingsCallback : ResponseParser<List<Triple<Int?, Int?, String>>>() {
        /**
         * An error found in the reply is returned as an error response. Otherwise json must not be
         * null because of the !!. A reply with no settings key gives an empty list.
         */
        override fun parse(json: JsonElement?): ApiResponse<List<Triple<Int?, Int?, String>>> {
            ResponseErrors.findError(json)?.let { error ->
                return ApiResponse(error)
            }

            val elemObj = json!!.asJsonObject
            val settingList = mutableListOf<Triple<Int?, Int?, String>>()
            if (elemObj.has(SETTINGS)) {
                val settingsArray = elemObj[SETTINGS].asJsonArray
                for (element in settingsArray) {
                    val obj = element.asJsonObject
                    // An entry missing name or flags becomes (0, 0, ""), so positions stay aligned
                    // with channels. This matches updateNotificationSettings, which sends an empty
                    // object for a blank name. The channel is optional and becomes null when
                    // absent.
                    if (obj.has(NAME_KEY) && obj.has(FLAG_KEY)) {
                        settingList.add(
                            Triple(
                                if (obj.has(CHANNEL_KEY))
                                    obj[CHANNEL_KEY].asInt
                                else null,
                                obj[FLAG_KEY].asInt,
                                obj[NAME_KEY].asString
                            )
                        )
                    } else {
                        settingList.add(Triple(0, 0, ""))
                    }
                }
            }

            return ApiResponse(settingList)
        }
    }

    private companion object {
        /**
         * JSON keys, service names and custom-property names used by the requests above. FLAG_KEY
         * equals KEY_FLAGS, NAME_KEY equals KEY_NAME, and SORT_ASC equals PROP_NAME.
         */
        const val KEY_ITEM_ID = "itemId"
        const val KEY_TIME_FROM = "timeFrom"
        const val KEY_TIME_TO = "timeTo"
        const val KEY_FLAGS = "flags"
        const val KEY_FLAGS_MASK = "flagsMask"
        const val KEY_LOAD_COUNT = "loadCount"
        const val KEY_NAME = "name"
        const val KEY_LOAD_LOCATIONS = "loadLocations"
        const val KEY_TYPE = "type"
        const val KEY_ITEMS_TYPE = "itemsType"
        const val KEY_PROP_TYPE = "propType"
        const val KEY_SORT = "sortType"
        const val KEY_PROP_NAME = "propName"
        const val KEY_PROP_VALUE_MASK = "propValueMask"
        const val KEY_FORCE = "force"
        const val KEY_FROM = "from"
        const val KEY_TO = "to"
        const val KEY_LANG = "lang"
        const val KEY_MEASURE = "measure"
        const val KEY_MAX_ITEMS = "max_items"
        const val KEY_MODE = "mode"
        const val KEY_VALUE = "value"

        const val SPEC_INT = "spec"
        const val PROP_NAME = "sys_name"
        const val PROP_ID = "sys_id"
        const val PROP_NAME_ADM = "propitemname"
        const val SORT_ASC = "sys_name"
        const val NOTIFICATIONS = "notifications"

        const val CHANNEL_KEY = "channel"
        const val FLAG_KEY = "flags"

        const val COLUMN_TYPE = "col"
        const val SETTINGS = "settings"
        const val NAME_KEY = "name"

        const val DETALIZATION_EXTENDED = 0x00000023

        // API
        const val API_UPDATE_DATA_FLAGS = "core/update_data_flags"
        const val API_GET_VIDEO_SETTINGS = "/unit/get_video_settings"

        const val ITEM_UPDATE_IMAGE = "unit/update_image"
        const val ITEM_UPDATE_NAME = "item/update_name"

        const val ITEM_UPDATE_CUSTOM_PROPERTY = "item/update_custom_property"

        // MONITORING
        const val CUSTOM_PROPERTY_ITEM_MONITORING_UPDATE = "mon_units_update_m"
        /**
         * m_mm2 is written only by setMonitoringMode, while m_mm is written only by
         * updateMonitoringMode.
         */
        const val CUSTOM_PROPERTY_MONITORING_MODE = "m_mm2"
        const val CUSTOM_PROPERTY_MONITORING_MODE_FLAG = "m_mm"
        /**
         * m_monu is written both by setMonitoringUnitsList and by updateMonitoringUnitsList when
         * loadTopMsg is false. monu is used only when loadTopMsg is true.
         */
        const val CUSTOM_PROPERTY_MONITORING_UNITS_LIST = "m_monu"
        const val CUSTOM_PROPERTY_UNLINK_MONITORING_UNITS_LIST = "monu"
        const val CUSTOM_PROPERTY_MONITORING_GROUPS = "m_mongr"
        const val CUSTOM_PROPERTY_IMAGE_ROTATED = "img_rot"
        const val CUSTOM_PROPERTY_ZNSV_LIST = "znsvlist"
    }
}
