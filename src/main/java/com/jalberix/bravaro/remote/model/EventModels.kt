package com.jalberix.bravaro.remote.model

import com.google.gson.annotations.SerializedName

/** A point of a trip or interval: time (s) and coordinates. */
class TripPoint {
    @SerializedName("t") var time: Long? = null
    @SerializedName("y") var latitude: Double? = null
    @SerializedName("x") var longitude: Double? = null
}

/** The trips detector of a unit: moving (state 1) or parked (0) since "from". */
class Trip {
    @SerializedName("state") var state: Int? = null
    @SerializedName("from") var from: TripPoint? = null
    @SerializedName("to") var to: TripPoint? = null
    @SerializedName("m") var mileage: Long? = null
    @SerializedName("max_speed") var maxSpeed: Int? = null
    var unitId: Long = 0
}

/** A speeding interval of a unit. */
class Speeding {
    @SerializedName("from") var from: TripPoint? = null
    @SerializedName("to") var to: TripPoint? = null
    @SerializedName("max_speed") var maxSpeed: Int? = null
    @SerializedName("limit") var limit: Int? = null
    var unitId: Long = 0
}

/** A fuel (lls) or charge interval of a unit with its values. */
class IntervalEvent(val unitId: Long, val from: Long, val to: Long, val values: Map<String, String>)

/** One detector value of a unit state: the sensor (or detector) key and its shown value. */
data class UnitEvent(val key: String, val value: String)

/** The detector states of a unit as the server reports them. */
class UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    var lls: Map<Long, Double> = emptyMap()
    var ev: Map<Long, Double> = emptyMap()
    var sensors: List<UnitEvent> = emptyList()
}

/** A notification template of a resource ("unf"). */
class NotificationTemplate {
    @SerializedName("id") var id: Long? = null
    @SerializedName("n") var name: String? = null
    @SerializedName("txt") var text: String? = null
    @SerializedName("fl") var flags: Int? = null
    @SerializedName("un") var unitIds: List<Long>? = null
    var resourceId: Long? = null
}

/** A report template of a resource ("rep"): id, name and the item type it reports on ("ct"). */
class ReportTemplate {
    @SerializedName("id") var id: Long? = null
    @SerializedName("n") var name: String? = null
    @SerializedName("ct") var itemType: String? = null
    var resourceId: Long = 0
}

/** A driver of a resource ("drvrs"): bu is the unit the driver is bound to, 0 when none. */
class DriverModel {
    @SerializedName("id") var id: Long? = null
    @SerializedName("n") var name: String? = null
    @SerializedName("bu") var boundUnitId: Long? = null
    var resourceId: Long = 0
}

/** The bounds of a geofence: corners and centre. */
data class GeoFenceRect(val minX: Double, val minY: Double, val maxX: Double, val maxY: Double, val centerX: Double, val centerY: Double)

/** A geofence of a resource. */
data class GeoFence(val id: Long, val resourceId: Long, val name: String, val icon: String, val description: String, val type: Int, val rect: GeoFenceRect?)

/** A group of geofences of a resource. */
data class GeoFencesGroup(val id: Long, val resourceId: Long, val name: String, val description: String, val zones: List<Long>)
