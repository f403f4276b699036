/*
 * Sends item-related requests to the server through HttpClient and turns the replies into
 * ApiResponse values. Most calls post a form with svc, params and sid fields to the endpoint's
 * /bravaro/ajax.html path. The AVL-events call and the type library use GET instead. Most public
 * calls wrap a private fetch helper in execute. The helpers check isSuccessful, pass good replies
 * to a parser such as RemoteItemLists or ItemsByTypeParser, and hand failed ones to handleError.
 * The two batch methods send nothing themselves: they add a request and its parser to the caller's
 * BatchBuilder and return that builder. The count, search, sensor and template calls all share
 * requestSearchItems and differ only in how the reply is parsed.
 */
package app.bravaro.api

import remote.batch.BatchBuilder
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalberix.bravaro.remote.api.notifications.parseResourceTemplates
import com.jalberix.bravaro.remote.item.CheckUpdatesResponse
import com.jalberix.bravaro.remote.item.ItemEventsResponse
import com.jalberix.bravaro.remote.item.ProfileType
import com.jalberix.bravaro.remote.item.RemoteItemLists
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.Sensor
import com.jalberix.bravaro.remote.parser.parseSensors
import com.jalberix.bravaro.remote.parser.ItemsByTypeParser
import com.jalberix.bravaro.remote.parser.optJsonArray
import com.jalberix.bravaro.remote.parser.optJsonObject
import com.jalberix.bravaro.remote.parser.optLong
import com.jalberix.bravaro.remote.parser.parseJson
import flags.DataFlags
import api.ApiBase
import api.ApiResponse
import api.GsonResponseHandler
import api.HttpClient
import api.ResponseErrors
import okhttp3.Response
import types.ItemType as ItemType2

/**
 * Default ItemApi implementation.
 */
class ItemApiImpl(
    private val client: HttpClient
) : ApiBase(), ItemApi {

    /**
     * Posts svc core/search_items with the caller's params JSON and sid; for example, endpoint E
     * is sent to E/bravaro/ajax.html. The raw Response is returned unparsed, so each caller can
     * choose its own parser.
     */
    fun requestSearchItems(endpoint: String, paramsJson: String, sid: String): Response {
        val url = "$endpoint/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "core/search_items")
        form.add("params", paramsJson)
        form.add("sid", sid)
        return client.post(url, form)
    }

    /**
     * Posts core/update_data_flags and, on success, lets ItemsByTypeParser group the returned
     * items by ItemType2. apiUrl is used to build the URL and is also passed to the parser.
     */
    private fun fetchUpdateDataFlags(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<Map<ItemType2, List<Item>>> {
        val url = apiUrl + "/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "core/update_data_flags")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val resp = apiBase.client.post(url, form)
        return if (resp.isSuccessful) {
            ItemsByTypeParser(Gson(), apiUrl).parse(resp)
        } else {
            apiBase.handleError(resp)
        }
    }

    /**
     * Sends the same service that changeDataFlags queues in a batch, but sends it at once, and
     * here the caller supplies the whole params JSON.
     */
    override fun updateDataFlags(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<Map<ItemType2, List<Item>>> {
        return execute { fetchUpdateDataFlags(endpoint, this, paramsJson, sid) }
    }

    private fun fetchItemCount(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<Int> {
        val resp = apiBase.requestSearchItems(apiUrl, paramsJson, sid)
        return if (resp.isSuccessful) {
            // The search reply is reduced to a single Int instead of a list of items.
            RemoteItemLists.parseItemCount(resp, apiUrl)
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun countItems(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<Int> {
        return execute { fetchItemCount(endpoint, this, paramsJson, sid) }
    }

    private fun fetchSearchItems(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>> {
        val resp = apiBase.requestSearchItems(apiUrl, paramsJson, sid)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseItems(resp, apiUrl)
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun searchItems(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>> {
        return execute { fetchSearchItems(endpoint, this, paramsJson, sid) }
    }

    /**
     * Uses the same request and parser as fetchSearchItems, so any difference in the returned
     * items can only come from the paramsJson the caller passes.
     */
    private fun fetchSearchItemsBrief(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>> {
        val resp = apiBase.requestSearchItems(apiUrl, paramsJson, sid)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseItems(resp, apiUrl)
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun searchItemsBrief(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>> {
        return execute { fetchSearchItemsBrief(endpoint, this, paramsJson, sid) }
    }

    /**
     * Sends one custom-property update immediately, while appendCustomProperty queues the same
     * service in a batch.
     */
    private fun fetchUpdateCustomProperty(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<Unit> {
        val url = apiUrl + "/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "item/update_custom_property")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val resp = apiBase.client.post(url, form)
        return if (resp.isSuccessful) {
            // GsonResponseHandler parses the body, and the result is then mapped to Unit, so the
            // caller gets no value from it.
            GsonResponseHandler(Gson()).parse(resp).map { }
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun updateCustomProperty(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<Unit> {
        return execute { fetchUpdateCustomProperty(endpoint, this, paramsJson, sid) }
    }

    /**
     * Calls client directly rather than going through execute and a fetch helper, unlike most
     * calls in this class.
     */
    override fun updateVideoSettings(
        apiUrl: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<Unit> {
        val url = apiUrl + "/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "/unit/update_video_settings")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val resp = client.post(url, form)
        return if (resp.isSuccessful) {
            // Success is judged from the HTTP status alone, and the body is never read.
            ApiResponse(Unit)
        } else {
            handleError(resp)
        }
    }

    override fun getItemEvents(
        endpoint: String,
        sid: String
    ): ApiResponse<ItemEventsResponse> {
        return execute { fetchAvlEvents(endpoint, this, sid) }
    }

    private fun fetchAvlEvents(
        orchestratorUrl: String,
        apiBase: ItemApiImpl,
        sid: String
    ): ApiResponse<ItemEventsResponse> {
        // This request bypasses /bravaro/ajax.html and goes to the avl_evts path on
        // orchestratorUrl. It is a GET, and sid is its only parameter.
        val url = orchestratorUrl + "/avl_evts"
        val form = HttpClient.FormBuilder()
        form.add("sid", sid)
        val resp = apiBase.client.get(url, form)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseAvlEvents(resp)
        } else {
            apiBase.handleError(resp)
        }
    }

    /**
     * Posts the events check-updates service and parses the reply into CheckUpdatesResponse.
     * checkEventUpdates is its public entry point.
     */
    private fun fetchCheckUpdates(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<CheckUpdatesResponse> {
        val url = apiUrl + "/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "/events/check_updates")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val resp = apiBase.client.post(url, form)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseCheckUpdates(resp)
        } else {
            apiBase.handleError(resp)
        }
    }

    /**
     * Nothing is sent here. The request and its ItemsByTypeParser are added to builder, and the
     * same builder is returned so calls can be chained.
     */
    override fun changeDataFlags(
        builder: BatchBuilder,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        unitsToAdd: List<Long>?,
        unitsToRemove: List<Long>?,
        hostUrl: String,
        gson: Gson
    ): BatchBuilder {
        // DataFlags.buildSpec merges the four unit lists into one spec. The two nullable lists
        // default to null in ItemApi.
        val spec = DataFlags.buildSpec(addUnits, removeUnits, unitsToAdd, unitsToRemove)
        val params = JsonObject()
        params.add("spec", spec)
        // The fixed key batch_key_units_data_flags labels this entry in the batch, and the request
        // params take the form {"spec": spec}.
        builder.addRequestWithKey(
            "core/update_data_flags",
            "batch_key_units_data_flags",
            params,
            ItemsByTypeParser(gson, hostUrl)
        )
        return builder
    }

    override fun appendCustomProperty(
        builder: BatchBuilder,
        unitId: Long,
        key: String,
        value: String,
        gson: Gson
    ): BatchBuilder {
        // For example, unitId 42, key "color" and value "red" give params itemId 42, name "color"
        // and value "red". JsonPrimitive keeps 42 a JSON number and the other two strings.
        builder.addRequestWithMap(
            "item/update_custom_property",
            mapOf(
                "itemId" to JsonPrimitive(unitId),
                "name" to JsonPrimitive(key),
                "value" to JsonPrimitive(value)
            ),
            GsonResponseHandler(gson)
        )
        return builder
    }

    override fun checkEventUpdates(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<CheckUpdatesResponse> {
        return execute { fetchCheckUpdates(endpoint, this, paramsJson, sid) }
    }

    /**
     * parseHwTypes returns the hardware-type catalog as a single String, not as parsed objects.
     */
    private fun fetchHwTypes(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<String> {
        val url = apiUrl + "/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "core/get_hw_types")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val resp = apiBase.client.post(url, form)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseHwTypes(resp)
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun getHwTypes(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<String> {
        return execute { fetchHwTypes(endpoint, this, paramsJson, sid) }
    }

    /**
     * parseMessagesInterval turns the messages/load_interval reply into Position values.
     */
    private fun fetchMessagesInterval(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Position>> {
        val url = apiUrl + "/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "messages/load_interval")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val resp = apiBase.client.post(url, form)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseMessagesInterval(resp)
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun loadMessagesInterval(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Position>> {
        return execute { fetchMessagesInterval(endpoint, this, paramsJson, sid) }
    }

    private fun fetchNotificationTemplates(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String,
        resourceId: Long
    ): ApiResponse<List<NotificationTemplate>> {
        val searchResponse = apiBase.requestSearchItems(apiUrl, paramsJson, sid)
        if (!searchResponse.isSuccessful) {
            apiBase.handleError(searchResponse)
        }
        // parseResourceTemplates picks the templates of resourceId out of the core/search_items
        // reply.
        return parseResourceTemplates(resourceId, searchResponse)
    }

    override fun getNotificationTemplates(
        resourceId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<NotificationTemplate>> {
        return execute { fetchNotificationTemplates(endpoint, this, paramsJson, sid, resourceId) }
    }

    /**
     * Sensors come from the same core/search_items reply as items, and the private parseSensors
     * below extracts them.
     */
    private fun fetchSensors(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Sensor>> {
        val resp = apiBase.requestSearchItems(apiUrl, paramsJson, sid)
        return if (resp.isSuccessful) {
            apiBase.parseSensors(resp)
        } else {
            apiBase.handleError(resp)
        }
    }

    /** Collects the sensors of every returned unit, each tagged with its unit id. */
    private fun parseSensors(resp: Response): ApiResponse<List<Sensor>> {
        val gson = Gson()
        val root = resp.body?.let { parseJson(it) }
        // An error carried in the JSON body is returned as an error response, even though the HTTP
        // status was already successful.
        val error = ResponseErrors.extractError(root)
        if (error != null) {
            return ApiResponse(error)
        }
        // If the reply has no items array, the result is an empty successful list rather than an
        // error.
        val items = root?.asJsonObject?.let { it.optJsonArray("items") }
        val result = ArrayList<Sensor>()
        if (items != null) {
            for (element in items) {
                // Elements that are not objects are skipped, and so are units without a sens
                // object.
                if (element.isJsonObject) {
                    val unit = element.asJsonObject
                    val unitId = unit.optLong("id")
                    val sens = element.asJsonObject.optJsonObject("sens")
                    if (sens != null) {
                        // This calls the two-argument parseSensors from the parser package, not
                        // this method. It returns a map whose values are the sensors.
                        val map = parseSensors(gson, sens)
                        val entries = ArrayList<Sensor>(map.size)
                        for (entry in map.entries) {
                            entries.add(entry.value)
                        }
                        // Each sensor is tagged with its unit's id. For example, a reply with unit
                        // 7 (two sensors) and unit 9 (one sensor) gives three sensors: two tagged
                        // 7 and one tagged 9.
                        for (sensor in entries) {
                            sensor.unitId = unitId
                        }
                        result.addAll(entries)
                    }
                }
            }
        }
        return ApiResponse(result)
    }

    /**
     * Which units are searched is set by paramsJson, and each sensor's unitId is filled in from
     * the reply.
     */
    override fun getSensors(
        unitId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Sensor>> {
        return execute { fetchSensors(endpoint, this, paramsJson, sid) }
    }

    /**
     * Uses the same request and parser as fetchSearchItems, so this differs from the other
     * searches only through the paramsJson passed in.
     */
    private fun fetchSearchItemsDetailed(
        apiUrl: String,
        apiBase: ItemApiImpl,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>> {
        val resp = apiBase.requestSearchItems(apiUrl, paramsJson, sid)
        return if (resp.isSuccessful) {
            RemoteItemLists.parseItems(resp, apiUrl)
        } else {
            apiBase.handleError(resp)
        }
    }

    override fun searchItemsDetailed(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>> {
        return execute { fetchSearchItemsDetailed(endpoint, this, paramsJson, sid) }
    }

    /**
     * Unlike the other ajax.html calls, this one sends a GET and runs without execute. The reply
     * is parsed into nested lists of ProfileType.
     */
    override fun getTypeLibrary(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<List<ProfileType>>> {
        val url = "$endpoint/bravaro/ajax.html"
        val form = HttpClient.FormBuilder()
        form.add("svc", "file/type_library")
        form.add("params", paramsJson)
        form.add("sid", sid)
        val response = client.get(url, form)
        return if (response.isSuccessful) {
            RemoteItemLists.parseTypeLibrary(response)
        } else {
            handleError(response)
        }
    }
}
