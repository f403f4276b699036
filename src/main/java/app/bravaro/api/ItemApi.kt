package app.bravaro.api

import remote.batch.BatchBuilder
import com.google.gson.Gson
import com.jalberix.bravaro.remote.item.CheckUpdatesResponse
import com.jalberix.bravaro.remote.item.ItemEventsResponse
import com.jalberix.bravaro.remote.item.ProfileType
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.Sensor
import api.ApiResponse
import types.ItemType as ItemType2

/**
 * Unit, sensor, and item-flag operations.
 */
interface ItemApi {

    /** core/search_items: item search. */
    fun searchItems(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<Item>>

    /** core/search_items, parsed into a single number. */
    fun countItems(endpoint: String, paramsJson: String, sid: String): ApiResponse<Int>

    /** core/search_items: item search. */
    fun searchItemsBrief(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>>

    /** core/search_items: item search. */
    fun searchItemsDetailed(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Item>>

    /** item/update_custom_property. */
    fun updateCustomProperty(endpoint: String, paramsJson: String, sid: String): ApiResponse<Unit>

    /** Adds an item/update_custom_property request to the batch. */
    fun appendCustomProperty(
        builder: BatchBuilder,
        unitId: Long,
        key: String,
        value: String,
        gson: Gson
    ): BatchBuilder

    /** unit/update_video_settings. */
    fun updateVideoSettings(apiUrl: String, paramsJson: String, sid: String): ApiResponse<Unit>

    /** Loads the AVL events (avl_evts). */
    fun getItemEvents(endpoint: String, sid: String): ApiResponse<ItemEventsResponse>

    /** Adds a core/update_data_flags request to the batch. */
    fun changeDataFlags(
        builder: BatchBuilder,
        addUnits: List<Long>,
        removeUnits: List<Long>,
        unitsToAdd: List<Long>? = null,
        unitsToRemove: List<Long>? = null,
        hostUrl: String,
        gson: Gson
    ): BatchBuilder

    /**
     * Sends core/update_data_flags on its own instead of through a batch. The reply comes back
     * grouped by ItemType2, so callers look items up by type rather than scanning one flat list.
     */
    fun updateDataFlags(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<Map<ItemType2, List<Item>>>

    /** core/get_hw_types: hardware-type catalog. */
    fun getHwTypes(endpoint: String, paramsJson: String, sid: String): ApiResponse<String>

    /** events/check_updates. */
    fun checkEventUpdates(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<CheckUpdatesResponse>

    /** messages/load_interval: loads messages as positions. */
    fun loadMessagesInterval(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Position>>

    /** core/search_items; the templates of the given resource are parsed from the result. */
    fun getNotificationTemplates(
        resourceId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<NotificationTemplate>>

    /**
     * Sends core/search_items. The sensors of every unit in the reply are merged into one list,
     * and each sensor keeps the id of the unit it came from.
     */
    fun getSensors(
        unitId: Long,
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResponse<List<Sensor>>

    /** file/type_library. */
    fun getTypeLibrary(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<List<ProfileType>>>

    /**
     * The companion is empty. It exists so that companion extensions can be declared on ItemApi.
     */
    companion object
}
