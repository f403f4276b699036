/*
 * Converts server items, sensors, positions, templates and profile types into the app's data
 * classes. Most mappers copy fields one to one and put 0 for missing ids and empty strings for
 * missing texts. Where a non-null id is needed, they drop items without one. Bit flags are tested
 * against the private constants at the end. toStatesMap sends unit and group lists through toUnits
 * and toGroups, and toUnitData uses toPositionData and toSensorData. configFlag reads one integer
 * key of a sensor's JSON config for appearsInPopup and hasTextParams.
 */
package com.jalberix.bravaro.remote.item

import com.google.gson.JsonParser
import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.ProfileTypeLibraryItemData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.item.Trailer
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitPropertyData
import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.data.model.UserPropertyData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.remote.model.Features
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.NotificationTemplate
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.ReportTemplate
import com.jalberix.bravaro.remote.model.Sensor
import types.ItemType

/**
 * Maps the server's items into the app's data models.
 */
object ItemMapper {

    /**
     * Missing id, resource id and access level become 0, and the mobile apps are the keys of
     * mobileAppsModels. canChangePassword is true unless bit 0x02 of fl is set: fl 1 gives true,
     * fl 3 gives false, and a missing fl counts as 0.
     */
    fun toItem(user: Item, features: Features): UserData =
        UserData(
            id = user.id ?: 0L,
            name = user.name.orEmpty(),
            resourceId = user.resourceId ?: 0L,
            userAccessLevel = user.userAccessLevel ?: 0L,
            mobileApps = user.mobileAppsModels?.keys?.map { MobileAppData(it) } ?: emptyList(),
            canChangePassword = ((user.fl ?: 0) and FLAG_CANNOT_CHANGE_PASSWORD) == 0,
            property = user.property.let {
                // Every field is read with a safe call, so a user without properties still gets a
                // UserPropertyData, with all of its fields null.
                UserPropertyData(
                    mobileMonitoringUnitIds = it?.mobileMonitoringUnitIds,
                    hostingMonitoringUnitIds = it?.hostingMonitoringUnitIds,
                    mobileMonitoringGroupIds = it?.mobileMonitoringGroupIds,
                    hostingMonitoringGroupIds = it?.hostingMonitoringGroupIds,
                    mapSettings = it?.mapSettings,
                    geofenceInsteadAddress = it?.geofenceInsteadAddress,
                    showDirection = it?.showDirection,
                    moveDuration = it?.moveDuration,
                    geoDataSource = it?.geoDataSource,
                    zlg = it?.zlg,
                    znsn = it?.znsn,
                    mapZones = it?.mapZones,
                    mapZonesOld = it?.mapZonesOld,
                    gprsDuration = it?.gprsDuration,
                    mapLayer = it?.mapLayer,
                    timeZone = it?.timeZone
                )
            },
            unlimited = features.unlim ?: false,
            allowedServices = features.allowedServices ?: emptyMap()
        )

    /** A unit in the app's form; fields the item lacks stay null. */
    fun toUnitData(item: Item): UnitData {
        // An item without an id maps to id 0, which is then also the unit id put on its sensors
        // and profile fields.
        val id = item.id ?: 0L
        // Sensors get their index in the sensor map's value order as position. imageRotation true
        // becomes 1, false becomes 0 and null stays null. messageTime is the last message's time.
        return UnitData(
            id = id,
            uid = item.uid,
            name = item.name,
            hardware = item.hardware,
            firstPhoneNumber = item.firstPhoneNumber,
            secondPhoneNumber = item.secondPhoneNumber,
            iconUrl = item.iconUrl,
            changeIconCounter = item.changeIconCounter,
            userAccessLevel = item.userAccessLevel,
            measureSystem = item.measureSystem,
            engineHoursCounter = item.engineHoursCounter,
            mileageCounter = item.mileageCounter,
            gprsCounter = item.gprsCounter,
            property = item.property?.let { property ->
                UnitPropertyData(property.imageRotation?.let { if (it) 1 else 0 })
            },
            unitConnectionStatus = item.netConn,
            position = item.position?.let { toPositionData(it) },
            sensors = item.sensors?.values?.mapIndexed { index, sensor -> toSensorData(sensor, id).copy(position = index) },
            parameters = item.parameters,
            profileFields = item.profileFields?.values?.map { ProfileFieldData(id, it.name, it.value) },
            commands = item.commands,
            customFields = item.customFields,
            adminFields = item.adminFields,
            videoParams = item.videoParams,
            messageTime = item.lastMessage?.time
        )
    }

    /** The units among the items (items of other kinds are left out). */
    fun toUnits(items: List<*>): List<UnitData> = items.filterIsInstance<Item>().filter { it.id != null }.map { toUnitData(it) }

    /**
     * Elements that are not Item, or that have no id, are dropped, which keeps the id!! below
     * non-null. A missing name becomes empty and missing unitIds an empty list.
     */
    fun toGroups(items: List<*>): List<GroupData> = items.filterIsInstance<Item>().filter { it.id != null }.map {
        GroupData(it.id!!, it.name.orEmpty(), it.unitIds.orEmpty(), it.iconUrl, it.userAccessLevel)
    }

    /**
     * Each resource's measure system and access level go into single-entry maps keyed by its own
     * id, or into empty maps when absent. E.g. id 5 with measureSystem 1 gives {5: 1}.
     */
    fun toResources(items: List<Item>): List<ResourceData> = items.filter { it.id != null }.map { item ->
        val id = item.id!!
        ResourceData(
            id,
            item.measureSystem?.let { mapOf(id to it) }.orEmpty(),
            item.userAccessLevel?.let { mapOf(id to it) }.orEmpty()
        )
    }

    /**
     * A sensor without an id gets sensorId 0. Position is left for the caller to set, as
     * toUnitData does.
     */
    fun toSensorData(sensor: Sensor, unitId: Long): SensorData =
        SensorData(
            unitId = unitId,
            sensorId = sensor.id ?: 0L,
            name = sensor.name,
            type = sensor.type,
            metrics = sensor.metrics,
            parameter = sensor.parameter,
            description = sensor.description,
            config = sensor.config
        )

    /** Units and unit groups of a data-flags reply in the app's form; other kinds stay as they are. */
    fun toStatesMap(items: Map<ItemType, List<*>>): Map<ItemType, List<*>> = items.mapValues { (type, list) ->
        when (type) {
            // Unit and group lists may hold any objects; only Items with an id survive the
            // conversion.
            ItemType.AVL_UNIT -> toUnits(list)
            ItemType.AVL_UNIT_GROUP -> toGroups(list)
            else -> list
        }
    }

    fun toProfileTypes(types: List<ProfileType>): List<ProfileTypeLibraryItemData> =
        types.map { ProfileTypeLibraryItemData(it.key, it.name) }

    /** A position; flag is kept only when set. */
    fun toPositionData(position: Position): PositionData? =
        PositionData(
            position.latitude, position.longitude, position.time, position.flag.takeIf { it != 0 },
            position.speed, position.course, position.altitude, position.satellites
        )

    /**
     * A missing id or resource id becomes 0 and a missing name or text becomes empty. The
     * notification counts as enabled unless bit 0x1 of flags is set, so flags null or 0 give true
     * and 1 or 3 give false.
     */
    fun toNotifications(templates: List<NotificationTemplate>): List<NotificationData> = templates.map {
        NotificationData(
            it.id ?: 0L, it.resourceId ?: 0L, it.name.orEmpty(), it.text.orEmpty(),
            ((it.flags ?: 0) and FLAG_NOTIFICATION_DISABLED) == 0, it.unitIds.orEmpty()
        )
    }

    /**
     * A missing id becomes 0 and a missing name or item type becomes empty. resourceId is whatever
     * was set on the template before.
     */
    fun mapReportTemplates(templates: List<ReportTemplate>): List<ReportTemplateData> = templates.map {
        ReportTemplateData(it.resourceId, it.id ?: 0L, it.name.orEmpty(), it.itemType.orEmpty())
    }

    /** Units of a data-flags reply, each with the trailers bound to it. */
    fun mapUnitsWithTrailers(units: List<Any>, trailers: List<Any>): List<UnitData> {
        // Only Trailer elements are matched. Each unit gets the trailers whose unitId equals its
        // id, and an empty list when none match. Every unit is checked against every trailer.
        val all = trailers.filterIsInstance<Trailer>()
        return toUnits(units).onEach { unit -> unit.trailer = all.filter { it.unitId == unit.id } }
    }

    /** Whether a sensor's settings ask to show it in the unit's popup (default yes). */
    fun appearsInPopup(config: String?): Boolean = configFlag(config, "appear_in_popup") != 0

    /** Whether a sensor's values are texts rather than numbers. */
    fun hasTextParams(config: String?): Boolean = configFlag(config, "text_params") == 1

    /**
     * Gives null for a null or blank config, JSON that is not an object, or a missing key. As a
     * result, appearsInPopup is true for every result but 0, null included, while hasTextParams is
     * true only for exactly 1.
     */
    private fun configFlag(config: String?, key: String): Int? = try {
        config?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it) }
            ?.takeIf { it.isJsonObject }?.asJsonObject?.get(key)?.asInt
    } catch (e: RuntimeException) {
        // The exceptions that parsing and asInt throw on malformed input are RuntimeExceptions, so
        // a bad config also yields null.
        null
    }

    /** Notification flag: the notification is switched off. */
    private const val FLAG_NOTIFICATION_DISABLED = 0x1

    /** User flag: the user may not change the password. */
    private const val FLAG_CANNOT_CHANGE_PASSWORD = 0x02
}
