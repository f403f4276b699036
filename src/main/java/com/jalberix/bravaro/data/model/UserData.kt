package com.jalberix.bravaro.data.model

import com.jalberix.bravaro.data.model.item.MobileAppData

/**
 * The logged-in user: ids, access, the apps bound to it, its custom properties and the account
 * features.
 */
data class UserData(
    val id: Long,
    val name: String,
    val resourceId: Long,
    val userAccessLevel: Long,
    val mobileApps: List<MobileAppData>,
    val canChangePassword: Boolean,
    val property: UserPropertyData,
    val unlimited: Boolean,
    val allowedServices: Map<String, Int>
)

/**
 * The user's custom properties used by the session store.
 */
data class UserPropertyData(
    val mobileMonitoringUnitIds: List<Long>? = null,
    val hostingMonitoringUnitIds: List<Long>? = null,
    val mobileMonitoringGroupIds: Map<Long, List<Long>>? = null,
    val hostingMonitoringGroupIds: Map<Long, List<Long>>? = null,
    val mapSettings: String? = null,
    val geofenceInsteadAddress: Int? = null,
    val showDirection: Boolean? = null,
    val moveDuration: Int? = null,
    val geoDataSource: Int? = null,
    val zlg: String? = null,
    val znsn: String? = null,
    val mapZones: String? = null,
    val mapZonesOld: String? = null,
    val gprsDuration: Int? = null,
    val mapLayer: Int? = null,
    val timeZone: Int? = null
)
