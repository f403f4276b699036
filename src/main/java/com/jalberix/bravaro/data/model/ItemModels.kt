package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.repository.notification.NotificationData
import com.jalberix.bravaro.data.repository.reports.ReportTemplateData
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

/**
 * A resource with what the app reads of it: measure system and access per resource id,
 * notification and report templates, geofences, geofence groups and drivers.
 */
class ResourceData(
    val id: Long,
    val measureSystems: Map<Long, Int> = emptyMap(),
    val accessLevels: Map<Long, Long> = emptyMap(),
    val notificationTemplates: List<NotificationData>? = null,
    val reportTemplates: List<ReportTemplateData>? = null,
    val geoFences: List<GeoFenceDomainEntity>? = null,
    val geoFenceGroups: List<GeoFencesGroup>? = null,
    val drivers: List<DriverData>? = null
)

/**
 * What the post-login batch gives: the date format and first week day, the DST periods (s), the
 * user's notifications, the resources, their report templates, drivers and map providers.
 */
data class DataToUpdatePostLogin(
    val locale: Pair<String, Int>,
    val dst: List<Pair<Long, Long>>,
    val userNotifications: List<Any>,
    val resources: List<ResourceData>,
    val reportTemplates: List<ReportTemplateData>,
    val drivers: List<DriverData>,
    val mapProviders: List<Any>
)

/** The text of a user notification. */
data class MessageContents(val text: String)

/** A notification sent to the user: type, time (s), text, title, unit name and read flag. */
data class UserNotificationModel(
    val type: Int,
    val time: Long,
    val contents: MessageContents,
    val title: String,
    val unitName: String,
    val isRead: Boolean
)

/** A position of a unit: coordinates, time (s), speed, course, altitude, satellites; flag marks a fix without coordinates of its own. */
data class PositionData(
    val latitude: Double,
    val longitude: Double,
    val time: Long,
    val flag: Int? = null,
    val speed: Int = 0,
    val course: Int = 0,
    val altitude: Double = 0.0,
    val satellites: Int = 0
)

/** A sensor of a unit as the server describes it; config is the sensor's JSON settings. */
data class SensorData(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val metrics: String? = null,
    val parameter: String? = null,
    val description: String? = null,
    val config: String? = null,
    val position: Int = 0
)

/** An entry of the profile type library: its key and readable name. */
data class ProfileTypeLibraryItemData(val key: String?, val name: String?)

/** A profile field of a unit (vehicle class, brand…). */
data class ProfileFieldData(val unitId: Long, val name: String?, var value: String?)

/** A driver of a resource and the unit bound to it (0 when none). */
data class DriverData(val id: Long, val name: String, val resourceId: Long, val boundUnitId: Long)

fun List<DriverData>.toDomainModels(): List<Driver> = map { Driver(it.id, it.name, it.resourceId, it.boundUnitId) }
