package app.item

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.MonitoringMode
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import domain.ItemEventsResult
import domain.ItemsState
import types.ItemType

/**
 * The server side of the units: searches, data-flag subscriptions, events and states, unit edits,
 * messages and video settings. Every call runs under the session id sid.
 */
interface ItemRemote {
    fun getResources(sid: String): List<ResourceData>
    fun getUnits(sid: String): List<UnitData>
    fun getAllUnits(sid: String): List<UnitData>
    fun resetMonitoringUpdate(itemId: Long, sid: String)
    fun setZnsvList(itemId: Long, param: String, sid: String)
    fun getSensors(unitId: Long, sid: String, propertyId: Long?): List<SensorData>
    fun getItemEvents(sessionIds: Map<ItemType, Set<Long>>, sid: String): ItemEventsResult
    fun getUnitCount(uid: Long, sid: String): Int

    /**
     * Subscribes mainUnits and unsubscribes pendingUnlinkedUnits, then sets the data flags of those
     * units and of the unit groups to add (pendingProfileUnits) and remove (loadMsgUnits).
     */
    fun syncMonitoringUnits(
        mainUnits: List<Long>?,
        pendingUnlinkedUnits: List<Long>?,
        pendingProfileUnits: List<Long>?,
        loadMsgUnits: List<Long>?,
        sid: String,
        asNeeded: Boolean
    ): Map<ItemType, List<*>>

    fun getMonitoringStates(units: List<Long>?, asNeeded: Boolean, sid: String): Map<ItemType, List<*>>
    fun getUnitGroups(sid: String): List<GroupData>
    fun getProfileTypes(sid: String): List<List<ProfileTypeLibraryItemData>>
    fun getMessageParams(units: List<Long>?, asNeeded: Boolean, sid: String): Map<ItemType, List<*>>
    fun unlinkMonitoringUnits(monitoringUnitId: Long, monitoringUnits: List<Long>, sid: String)
    fun getUnitsByIds(unitIds: List<Long>, asNeeded: Boolean, sid: String): Map<ItemType, List<*>>
    fun getMonitoringUnitsStates(
        unitId: Long,
        unitsIds: List<Long>?,
        monitoringUnits: List<Long>,
        sid: String,
        asNeeded: Boolean
    ): Map<ItemType, List<*>>

    fun getMeasureSettings(lang: String, measureType: Int, sid: String): ItemsState

    /** The unit's positions between timeFrom and timeTo (s); loadCount caps the messages read. */
    fun getPositions(
        sid: String,
        itemId: Long,
        timeFrom: Long,
        timeTo: Long,
        loadLocations: Boolean,
        loadCount: Long = ALL_MESSAGES
    ): List<PositionData>

    fun setMonitoringGroups(unitsIdsList: Map<Long, List<Long>>, monitoringUnitId: Long, sid: String)
    fun updateItemProperties(itemId: Long, name: String?, icon: String?, isRotated: Boolean?, sid: String)
    fun getEventsAndStates(sessionIds: Map<ItemType, Set<Long>>, sid: String): Pair<ItemEventsResult, ItemsState>
    fun getItemName(unitId: Long, sid: String): String?
    fun setMonitoringMode(mode: MonitoringMode, uid: Long, sid: String)
    fun setMonitoringUnitsList(unitsIdsList: List<Long>, monitoringUnitId: Long, sid: String)
    fun updateNotificationSettings(sid: String, itemId: Long, settings: List<Triple<Int?, Int?, String>>)
    fun getNotifications(itemId: Long, sid: String): List<NotificationData>
    fun getVideoSettings(unitIds: LongArray, sid: String): Map<Long, List<Triple<Int?, Int?, String>>>

    companion object {
        /** loadCount that reads every message of the interval. */
        const val ALL_MESSAGES = 0xFFFFFFFFL
    }
}
