/*
 * Builds batched remote requests for a user's monitoring session and turns the parsed batch
 * results into domain maps and objects. Each public method fills one BatchBuilder through the
 * private helpers and the injected collaborators (itemApi, eventsApi, geoFenceApi). It sends the
 * batch once with batchApi.executeBatch against urlHelper.baseUrl() and the session id, then reads
 * single results back by service name or by batch key. The helpers return the builder they were
 * given, so they can be called inside apply blocks. loadPostLoginData makes a second round trip
 * through attachReportTemplates, which depends on report results arriving in the same order as
 * their requests.
 */
package app.datasync

import api.BaseApi
import api.GsonResponseHandler
import remote.batch.BatchBuilder
import remote.batch.BatchRemote
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.data.model.DataToUpdatePostLogin
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.bravaro.remote.item.ItemMapper
import com.jalberix.bravaro.remote.item.UserDstResponse
import com.jalberix.bravaro.remote.item.UserLocaleResponse
import com.jalberix.bravaro.remote.parser.ItemsByTypeParser
import com.jalberix.bravaro.remote.parser.MapProviderParser
import com.jalberix.bravaro.remote.parser.ResourceDataParser
import com.jalberix.bravaro.remote.parser.UserDstParser
import com.jalberix.bravaro.remote.parser.UserLocaleParser
import com.jalberix.bravaro.remote.parser.UserNotificationsParser
import events.EventsApi
import flags.DataFlags
import app.geofences.GeoFenceApi
import app.bravaro.api.ItemApi
import ui.RemoteException
import ui.UrlHelper
import reports.ReportData
import reports.ReportDataParser
import repository.UnitsRepository
import trailers.TrailersParser
import types.ItemType as ItemType2
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.SortedMap

/**
 * Each public method needs a valid session id in sid. The collaborators only append requests to a
 * builder they receive; this class alone executes batches.
 */
class RemoteUnitsRepository(
    private val batchApi: BatchRemote,
    private val urlHelper: UrlHelper,
    private val itemApi: ItemApi,
    private val eventsApi: EventsApi,
    private val geoFenceApi: GeoFenceApi
) : BaseApi(), UnitsRepository {

    // Requests the DST transitions between the first and the 365th day of the current year
    private fun requestDstTime(batch: BatchBuilder, userId: Long, timeOffset: Int, gson: Gson): BatchBuilder {
        // Setting DAY_OF_YEAR keeps the current time of day, so the range runs from day 1 to day
        // 365 at the clock time of the call. In a leap year, day 365 is 30 December, so the last
        // day of the year falls outside the range.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_YEAR, 1)
        // Milliseconds are divided by 1000, so timeFrom and timeTo are whole seconds since the
        // epoch.
        val timeFrom = calendar.time.time / 1000
        calendar.set(Calendar.DAY_OF_YEAR, 365)
        val timeTo = calendar.time.time / 1000
        // loadPostLoginData reads this result back by SERVICE_GET_DST_TIME and treats a
        // RemoteException there as an empty DST list.
        batch.addRequestWithMap(
            SERVICE_GET_DST_TIME,
            hashMapOf(
                "userId" to JsonPrimitive(userId),
                "timeFrom" to JsonPrimitive(timeFrom),
                "timeTo" to JsonPrimitive(timeTo)
            ),
            UserDstParser(gson)
        )
        return batch
    }

    private fun requestKeys(batch: BatchBuilder, gson: Gson): BatchBuilder {
        // Sends an empty parameter map. loadPostLoginData adds this request only when
        // updateProvidersList is false.
        batch.addRequestWithMap(SERVICE_GET_KEYS, HashMap(), MapProviderParser(gson))
        return batch
    }

    private fun requestLocale(batch: BatchBuilder, userId: Long, gson: Gson): BatchBuilder {
        // The UserLocaleParser result is cast to UserLocaleResponse by loadPostLoginData and must
        // be present there.
        batch.addRequestWithMap(
            SERVICE_GET_LOCALE,
            hashMapOf("userId" to JsonPrimitive(userId)),
            UserLocaleParser(gson)
        )
        return batch
    }

    private fun requestReportData(
        reportRequests: SortedMap<Long, List<Long>>,
        sid: String
    ): List<List<ReportTemplateDetailsData>> {

        // Adds one request per resource, in the key order of reportRequests. Every request uses
        // the same service name, so results cannot be told apart by name; callers must match them
        // by position.
        val batch = BatchBuilder().apply {
            reportRequests.forEach { (resourceId, tplIds) ->
                val columns = JsonArray()
                // The column array lists the template ids that belong to this resource, for
                // example [1, 5] for resource 7.
                tplIds.forEach { columns.add(it) }
                val params = JsonObject()
                params.addProperty("itemId", resourceId)
                params.add("col", columns)
                params.addProperty("flags", 1)
                addRequest(
                    "report/get_report_data",
                    params,
                    ReportDataParser(Gson())
                )
            }
        }
        // Returns one details list per resource key, in key order. Every result is cast to
        // ReportData, so a result of any other type throws ClassCastException.
        return batchApi.executeBatch(urlHelper.baseUrl(), batch, sid)
            .unwrap()
            .getResults().map { (it.unwrap() as ReportData).details }
    }

    private fun requestUnitTrailers(batch: BatchBuilder, unitId: Long): BatchBuilder {
        // The id is sent under "unitId". fetchItemsByType passes its userId here.
        val params = HashMap<String, JsonElement>()
        params["unitId"] = JsonPrimitive(unitId)
        batch.addRequestWithMap("resource/get_unit_trailers", params, TrailersParser(Gson()))
        return batch
    }

    private fun setRenderLocale(
        batch: BatchBuilder,
        timeOffset: Int,
        density: Int,
        renderFlags: Int,
        gson: Gson
    ): BatchBuilder {
        // The language comes from the JVM default locale, for example "en", not from the user
        // locale requested in the same batch.
        val language = Locale.getDefault().language
        val params = HashMap<String, JsonElement>()
        // tzOffset is always sent. flags and density are sent only when they are non-zero, so zero
        // means the key is left out.
        params["tzOffset"] = JsonPrimitive(timeOffset)
        if (renderFlags != 0) {
            params["flags"] = JsonPrimitive(renderFlags)
        }
        params["language"] = JsonPrimitive(language)
        if (density != 0) {
            params["density"] = JsonPrimitive(density)
        }
        batch.addRequestWithMap("render/set_locale", params, GsonResponseHandler(gson))
        return batch
    }

    private fun setSkipNonActiveItems(batch: BatchBuilder, gson: Gson): BatchBuilder {
        val params = HashMap<String, JsonElement>()
        // The property value is the string "1", not a number.
        params["prop_name"] = JsonPrimitive("skip_nonactive_items")
        params["prop_value"] = JsonPrimitive("1")
        batch.addRequestWithMap("core/set_session_property", params, GsonResponseHandler(gson))
        return batch
    }

    private fun updateResourceFlags(batch: BatchBuilder, resourceId: Long): BatchBuilder {
        // Selects resources by type, with max_items -1 and mode 1, using the flag set from
        // DataFlags.resourceDataFlags().
        val spec = JsonObject()
        spec.addProperty("type", "type")
        spec.addProperty("max_items", -1)
        spec.addProperty("data", "avl_resource")
        spec.addProperty("mode", 1)
        spec.addProperty("flags", DataFlags.resourceDataFlags())
        val params = JsonObject()
        val specs = JsonArray().apply { add(spec) }
        params.add("spec", specs)
        // Added under a batch key because a second core/update_data_flags request shares the batch
        // in loadPostLoginData; a lookup by service name could not tell the two apart.
        batch.addRequestWithKey(
            "core/update_data_flags",
            BATCH_KEY_RESOURCES_DATA_FLAGS,
            params,
            ResourceDataParser(Gson(), resourceId)
        )
        return batch
    }

    private fun updateUserFlags(batch: BatchBuilder, userId: Long): BatchBuilder {
        // Unlike the resource spec, this one selects by collection: the data array holds only
        // userId, and mode is 0.
        val spec = JsonObject()
        spec.addProperty("type", "col")
        spec.addProperty("max_items", -1)
        val ids = JsonArray().apply { add(userId) }
        spec.add("data", ids)
        spec.addProperty("mode", 0)
        spec.addProperty("flags", DataFlags.userDataFlags())
        val params = JsonObject()
        val specs = JsonArray()
        specs.add(spec)
        params.add("spec", specs)
        batch.addRequestWithKey(
            "core/update_data_flags",
            BATCH_KEY_USERS_DATA_FLAGS,
            params,
            UserNotificationsParser(Gson())
        )
        return batch
    }

    private fun applyMonitoredGroups(
        batch: BatchBuilder,
        userId: Long,
        monitoringGroups: Map<Long, List<Long>>,
        isMobile: Boolean,
        gson: Gson
    ): BatchBuilder {
        // The JSON is written to "mongr" for mobile and "m_mongr" otherwise. The only shown caller
        // passes false.
        val propertyName = if (isMobile) "mongr" else "m_mongr"
        // The map serializes to a JSON object keyed by group id, for example {"3":[10,11]}.
        val value = gson.toJson(monitoringGroups)
        return itemApi.appendCustomProperty(batch, userId, propertyName, value!!, gson)
    }

    private fun applyMonitoringMode(
        batch: BatchBuilder,
        userId: Long,
        mode: MonitoringMode,
        gson: Gson
    ): BatchBuilder {
        // The mode is stored as the string form of mode.mode under "m_mm2".
        return itemApi.appendCustomProperty(batch, userId, "m_mm2", mode.mode.toString(), gson)
    }

    private fun applyMonitoredUnits(
        batch: BatchBuilder,
        userId: Long,
        units: List<Long>,
        gson: Gson
    ): BatchBuilder {
        // The unit ids serialize to a JSON array, for example [10,11], stored under "m_monu".
        val value = gson.toJson(units)
        return itemApi.appendCustomProperty(batch, userId, "m_monu", value!!, gson)
    }

    override fun fetchItemsByType(userId: Long, defaultResource: Long?, sid: String): Map<ItemType2, List<Any>> {
        val gson = Gson()
        // DataFlags builds the spec from userId and the optional default resource.
        val updateFlagsParam = hashMapOf("spec" to DataFlags.itemsByTypeSpec(userId, defaultResource))
        val batch = BatchBuilder()
        batch.addRequestWithMap(
            "core/update_data_flags",
            updateFlagsParam,
            ItemsByTypeParser(gson, urlHelper.baseUrl())
        )
        requestUnitTrailers(batch, userId)

        val items = batchApi.executeBatch(urlHelper.baseUrl(), batch, sid).unwrap()

        // This result must exist: the !! throws NullPointerException if the data-flags result is
        // missing or unwraps to null.
        val updateFlagsItems = items.findResultByService("core/update_data_flags")!!
            .unwrap()!! as Map<ItemType2, List<Any>>

        var resource = listOf<Any>()
        // Any exception here, including a missing result, a null unwrap or a failed cast, leaves
        // resource as an empty list. Units are then mapped without trailers.
        try {
            val resourceItems = items.findResultByService("resource/get_unit_trailers")!!.unwrap()!!
            resource = resourceItems as List<Any>
        } catch (ex: Exception) {
            // Trailers are optional, units are mapped without them
        }

        val result = mutableMapOf<ItemType2, List<Any>>()
        // Only AVL_UNIT entries are accepted. Any other item type in the response throws
        // IllegalArgumentException and discards the whole result.
        updateFlagsItems.map { entry ->
            when (entry.key) {
                ItemType2.AVL_UNIT -> result.put(
                    entry.key,
                    ItemMapper.mapUnitsWithTrailers(entry.value, resource)
                )
                else -> throw IllegalArgumentException("Invalid ItemType = ${entry.key}")
            }
        }
        return result
    }

    override fun updateProperties(userId: Long, properties: Map<String, String>, sid: String) {
        val gson = Gson()
        BatchBuilder().apply {
            // Each map entry becomes one custom-property request on userId, and all of them go out
            // in a single batch.
            properties.forEach {
                itemApi.appendCustomProperty(
                    this,
                    userId,
                    it.key,
                    it.value,
                    gson
                )
            }
        }.let { batch -> batchApi.executeBatch(urlHelper.baseUrl(), batch, sid) }
            .unwrap()
    }

    override fun updateMonitoring(
        userId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        monitoringUnits: List<Long>,
        monitoringMode: MonitoringMode,
        sid: String,
        isFullLogin: Boolean
    ): Map<ItemType2, List<Any>> {

        val gson = Gson()
        val batch = BatchBuilder().apply {
            // The data-flag change for added and removed units is added first; its result is the
            // one read back after execution.
            itemApi.changeDataFlags(
                this,
                addUnits,
                removeUnits,
                hostUrl = urlHelper.baseUrl(),
                gson = gson
            )
            // Event subscription requests are added only for non-empty lists. withEventFlags is
            // true only when this is not a full login.
            if (addUnits.isNotEmpty()) {
                eventsApi.subscribeUnits(this, addUnits.toSet(), withEventFlags = !isFullLogin)
            }
            if (removeUnits.isNotEmpty()) {
                eventsApi.unsubscribeUnits(this, removeUnits.toSet())
            }
            applyMonitoringMode(this, userId, monitoringMode, gson)
            // The monitored-unit list is written only in MANUAL and ALL modes. In any other mode,
            // only m_mm2 changes and "m_monu" keeps its stored value.
            if (monitoringMode == MonitoringMode.MANUAL || monitoringMode == MonitoringMode.ALL) {
                applyMonitoredUnits(this, userId, monitoringUnits, gson)
            }
        }

        // The !! calls throw if the core/update_data_flags result is absent or unwraps to null.
        val response = batchApi.executeBatch(urlHelper.baseUrl(), batch, sid)
            .unwrap()
            .findResultByService("core/update_data_flags")!!
            .unwrap()!! as Map<ItemType2, List<Any>>

        val result = mutableMapOf<ItemType2, List<Any>>()
        // Units go through ItemMapper.toUnits and groups through ItemMapper.toGroups. Any other
        // item type throws IllegalArgumentException.
        response.map { entry ->
            result.put(
                entry.key,
                when (entry.key) {
                    ItemType2.AVL_UNIT -> ItemMapper.toUnits(entry.value)
                    ItemType2.AVL_UNIT_GROUP -> ItemMapper.toGroups(entry.value)
                    else -> throw IllegalArgumentException("Invalid ItemType = ${entry.key}")
                }
            )
        }
        return result
    }

    override fun attachReportTemplates(templates: List<ReportTemplateData>, sid: String): List<ReportTemplateData> {
        // A sorted map orders resource ids ascending, which fixes the request order and therefore
        // the result order.
        val orderedReportData = sortedMapOf<Long, List<Long>>()

        // Collects each resource id once, in first-seen order; the sorted map then reorders them.
        val resourceIds = templates
            .distinctBy { it.resourceId }
            .map { it.resourceId }
            .distinct()

        // Example: templates (res 7, id 1), (res 3, id 2) and (res 7, id 5) give {3: [2], 7: [1,
        // 5]}.
        resourceIds.forEach { resourceId ->
            orderedReportData[resourceId] = templates
                .filter { it.resourceId == resourceId }
                .map { it.id }
        }

        val reportData = requestReportData(orderedReportData.toSortedMap(), sid)

        // Batch results come back in the sorted order of the requested resources
        val groupedReportTplData = HashMap<Long, List<ReportTemplateDetailsData>>()
        // Continuing the example, reportData[0] is assigned to resource 3 and reportData[1] to
        // resource 7.
        orderedReportData.keys.forEachIndexed { index, resourceId ->
            groupedReportTplData[resourceId] = reportData[index]
        }

        // Mutates the given templates in place and returns the same list. A template with no
        // matching detail id gets null bindings, overwriting any previous value.
        templates.forEach { reportTemplate ->
            reportTemplate.bindings =
                groupedReportTplData[reportTemplate.resourceId]?.firstOrNull {
                    it.id == reportTemplate.id
                }?.bindings
        }

        return templates
    }

    override fun loadPostLoginData(
        userId: Long,
        resourceId: Long,
        mapZones: HashMap<Long, List<Long>>,
        zoneMode: Int,
        timeOffset: Int,
        density: Int,
        updateProvidersList: Boolean,
        renderFlags: Int,
        sid: String
    ): DataToUpdatePostLogin {
        // All post-login requests share one batch. The two core/update_data_flags requests are
        // told apart only by their batch keys.
        val gson = Gson()
        val batch = BatchBuilder().apply {
            requestLocale(this, userId, gson)
            requestDstTime(this, userId, timeOffset, gson)
            // density is lowered by one before sending, so a density of 1 becomes 0 and is left
            // out of render/set_locale.
            setRenderLocale(this, timeOffset, density - 1, renderFlags, gson)
            setSkipNonActiveItems(this, gson)
            updateUserFlags(this, userId)
            // Zone-layer requests are added by geoFenceApi; their results are not read in this
            // method.
            geoFenceApi.createZonesLayer(this, mapZones, zoneMode, gson)
            updateResourceFlags(this, resourceId)
            if (!updateProvidersList) {
                requestKeys(this, gson)
            }
        }

        val groupedLoginResponse = batchApi.executeBatch(urlHelper.baseUrl(), batch, sid)
            .unwrap()

        // The locale result is required; a missing or null result throws through !!.
        val userLocale = groupedLoginResponse
            .findResultByService(SERVICE_GET_LOCALE)!!
            .unwrap()!! as UserLocaleResponse

        // Only RemoteException becomes an empty DST list; any other failure propagates to the
        // caller.
        val userDst = try {
            groupedLoginResponse
                .findResultByService(SERVICE_GET_DST_TIME)!!
                .unwrap()!! as List<UserDstResponse>
        } catch (remoteException: RemoteException) {
            listOf<UserDstResponse>()
        }

        val userNotifications = groupedLoginResponse
            .findResultByKey(BATCH_KEY_USERS_DATA_FLAGS)!!
            .unwrap()!! as List<Any>

        val resource = groupedLoginResponse
            .findResultByKey(BATCH_KEY_RESOURCES_DATA_FLAGS)!!
            .unwrap()!! as List<ResourceData>

        // Providers are read only when they were requested. A missing result, a non-list value or
        // any exception all end as an empty list, through the catch or the null fallback below.
        val providers = if (!updateProvidersList) {
            try {
                groupedLoginResponse.findResultByService(SERVICE_GET_KEYS)
                    ?.unwrap() as? List<Any>
            } catch (ex: Exception) {
                emptyList()
            }
        } else {
            emptyList()
        }

        // Templates from every resource are flattened into one list. attachReportTemplates is
        // called even when that list is empty, which makes a second batch request.
        val reportTemplates = resource.mapNotNull { it.reportTemplates }.flatten()
        val reportTemplatesDetails = attachReportTemplates(reportTemplates, sid)

        // Resources with null drivers are skipped before flattening.
        val drivers = resource.mapNotNull { it.drivers }.flatten()

        return DataToUpdatePostLogin(
            userLocale.dateTimeFormate to userLocale.firstWeekDay,
            userDst.map { it.dstFrom to it.dstTo },
            userNotifications,
            resource,
            reportTemplatesDetails,
            drivers,
            providers ?: emptyList()
        )
    }

    override fun updateMonitoringGroups(
        userId: Long,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        addGroups: List<Long>,
        removeGroups: List<Long>,
        monitoringGroups: Map<Long, List<Long>>,
        monitoringMode: MonitoringMode,
        sid: String,
        isFullLogin: Boolean
    ): Map<ItemType2, List<Any>> {
        val gson = Gson()
        val batch = BatchBuilder().apply {
            // Unlike updateMonitoring, groups to add and remove are also passed into the data-flag
            // change.
            itemApi.changeDataFlags(
                this,
                addUnits,
                removeUnits,
                addGroups,
                removeGroups,
                urlHelper.baseUrl(),
                gson
            )
            // Unsubscribing is added before subscribing here, the reverse of the order in
            // updateMonitoring.
            if (removeUnits.isNotEmpty()) {
                eventsApi.unsubscribeUnits(this, removeUnits.toSet())
            }
            if (addUnits.isNotEmpty()) {
                eventsApi.subscribeUnits(this, addUnits.toSet(), withEventFlags = !isFullLogin)
            }
            applyMonitoringMode(this, userId, monitoringMode, gson)
            // Monitored groups are written for every mode except WEB, always to "m_mongr" because
            // isMobile is false.
            if (monitoringMode != MonitoringMode.WEB) {
                applyMonitoredGroups(this, userId, monitoringGroups, false, gson)
            }
        }

        val response = batchApi.executeBatch(urlHelper.baseUrl(), batch, sid)
            .unwrap()
            .findResultByService("core/update_data_flags")!!
            .unwrap()!! as Map<ItemType2, List<Any>>
        // Builds a new map from the response. Any item type other than units or groups throws
        // IllegalArgumentException.
        return response.map { entry ->
            entry.key to when (entry.key) {
                ItemType2.AVL_UNIT -> ItemMapper.toUnits(entry.value)
                ItemType2.AVL_UNIT_GROUP -> ItemMapper.toGroups(entry.value)
                else -> throw IllegalArgumentException("Invalid ItemType = ${entry.key}")
            }
        }.toMap()
    }

    /**
     * Service names are used both to add requests and to find their results. The batch keys
     * separate the two core/update_data_flags requests in the post-login batch.
     */
    companion object {
        private const val SERVICE_GET_KEYS = "user/get_keys"
        private const val SERVICE_GET_LOCALE = "user/get_locale"
        private const val SERVICE_GET_DST_TIME = "user/get_dst_time"
        private const val BATCH_KEY_USERS_DATA_FLAGS = "batch_key_users_data_flags"
        private const val BATCH_KEY_RESOURCES_DATA_FLAGS = "batch_key_resources_data_flags"
    }
}
