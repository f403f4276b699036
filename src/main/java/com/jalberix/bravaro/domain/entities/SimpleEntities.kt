package com.jalberix.bravaro.domain.entities

import java.util.TimeZone

/** A unit group. */
data class Group(
    val id: Long,
    val name: String = "",
    val unitIds: List<Long> = emptyList(),
    var hasReportTemplates: Boolean = false,
    var hasCommands: Boolean = false
)

/** A unit in a short form: id, name, icon. */
data class SimpleUnit(val id: Long, val name: String, val iconUrl: String? = null)

/** A resource (account data holder) by its id. */
data class Resource(val id: Long)

/** A unit parameter: name, value text and time (s). */
data class Parameter(val name: String, val value: String, val time: Long)

/** A driver and the unit bound to it (0 when none). */
data class Driver(val id: Long, val name: String, val resourceId: Long, val boundUnitId: Long = 0)

/**
 * A change of the drivers bound to a unit.
 */
data class DriverAssignment(val unitId: Long, val drivers: List<Driver>) {
    data class Driver(val id: Long, val name: String, val resourceId: Long, val assign: Boolean)
}

/**
 * The server time: time in seconds in the user's time zone.
 */
data class ServerTime(val time: Long, val timeZone: TimeZone = TimeZone.getDefault()) {
    val timeInMs: Long
        get() = time * 1000
}

/** An analytics event: name with an optional parameter and value. */
data class AnalyticsEvent(val name: String, val param: String? = null, val value: String? = null)

/** An account stored on the device: user name, account type, server url and token. */
data class AppAccount(val name: String, val type: String, val url: String?, val token: String?)

/** The logged-in user and their settings. */
data class AppUser(val id: Long, val name: String, val settings: Settings)

/**
 * The user's map and display settings.
 */
data class Settings(
    val isUseGeofencesInsteadAddress: Boolean = false,
    val blockScreenMode: Int = 0,
    val darkMode: Int = 0,
    val isUseGoogleTraffic: Boolean = false,
    val isUseIcon: Boolean = true,
    val isUseUnitName: Boolean = true,
    val isUseDriverName: Boolean = false,
    val isClustering: Boolean = false,
    val isShowGeofences: Boolean = false,
    val isUseUnitTrace: Boolean = false,
    val mapType: Int = 0
)

/** Days left of the account; show tells whether to warn; isNew whether not shown recently. */
data class ExpirationInfo(val daysLeft: Int, val show: Boolean, val isNew: Boolean)

/** An address found for a position (or the geofence's name); color is the geofence's. */
data class Address(val name: String, val color: Int? = null)

/** A geofence a position lies in. */
data class GeoFence(val name: String, val color: Int? = null)

/** A point: coordinates and time (s). */
data class Location(val latitude: Double, val longitude: Double, val time: Long = 0) {
    val timeMs: Long
        get() = time * 1000
}

/** One section of the unit card and whether it is open. */
data class InfoSectionItem(val type: String, private var open: Boolean = true) {
    val isOpen: Boolean
        get() = open

    fun setOpen(open: Boolean) {
        this.open = open
    }
}

/** The unit icon catalogue: base url of the icons, session and icon names. */
data class UnitIconsModel(val baseUrl: String, val sid: String, val icons: List<String>)

/** What the unit info card shows. */
data class UnitForInfo(val infoSections: List<InfoSectionItem>, val unit: AppUnit, val unitState: UnitState?, val field: String?)

/** A message to the user from the server. */
data class UserMessage(val messageId: Long, val head: String, val body: String, val time: Long = 0)

/** A notification that fired. */
data class NotificationMessage(val id: Long, val unitId: Long, val name: String, val text: String, val time: Long)

/**
 * A notification template of a resource: type is the trigger type, params its parameters (JSON),
 * flags bit 2 marks it disabled, actions are the action types it runs.
 */
data class NotificationTemplate(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val type: String = "",
    val isEnabled: Boolean = true,
    val flags: Int = 0,
    val unitIds: List<Long> = emptyList(),
    val params: String = "",
    val text: String = "",
    val actions: List<String> = emptyList()
)
