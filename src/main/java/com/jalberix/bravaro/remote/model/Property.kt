package com.jalberix.bravaro.remote.model

/**
 * The custom properties of an item ("prp"), read from their server names.
 */
class Property {
    var mobileMonitoringUnitIds: List<Long>? = null
    var hostingMonitoringUnitIds: List<Long>? = null
    var mobileMonitoringGroupIds: Map<Long, List<Long>>? = null
    var hostingMonitoringGroupIds: Map<Long, List<Long>>? = null
    var mobileMonitoringUnitsCreatedIds: List<Long>? = null
    var hostingMonitoringUnitsCreatedIds: List<Long>? = null
    var monitoringMode: String? = null
    var mapProperties: String? = null
    var unitIcons: String? = null
    var unitNames: String? = null
    var driverNames: String? = null
    var geofences: String? = null
    var trafficLayer: String? = null
    var groupUnits: String? = null
    var mapSettings: String? = null
    var geofenceInsteadAddress: Int? = null
    var showDirection: Boolean? = null
    var moveDuration: Int? = null
    var geoDataSource: Int? = null
    var zlg: String? = null
    var znsn: String? = null
    var mapZones: String? = null
    var mapZonesOld: String? = null
    var gprsDuration: Int? = null
    var mapLayer: Int? = null
    /** The user's time zone: offset (s) in the low 16 bits with bit 31 as its sign, DST flags above. */
    var timeZone: Int? = null
    var imageRotation: Boolean? = null
}
