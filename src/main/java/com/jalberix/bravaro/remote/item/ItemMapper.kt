package com.jalberix.bravaro.remote.item

import com.jalberix.bravaro.data.model.UserData
import com.jalberix.bravaro.data.model.UserPropertyData
import com.jalberix.bravaro.data.model.item.MobileAppData
import com.jalberix.bravaro.remote.model.Features
import com.jalberix.bravaro.remote.model.Item

/**
 * Maps the server's items into the app's data models.
 */
object ItemMapper {

    fun toItem(user: Item, features: Features): UserData =
        UserData(
            id = user.id ?: 0L,
            name = user.name.orEmpty(),
            resourceId = user.resourceId ?: 0L,
            userAccessLevel = user.userAccessLevel ?: 0L,
            mobileApps = user.mobileAppsModels?.keys?.map { MobileAppData(it) } ?: emptyList(),
            canChangePassword = ((user.fl ?: 0) and FLAG_CANNOT_CHANGE_PASSWORD) == 0,
            property = user.property.let {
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
                    mapLayer = it?.mapLayer
                )
            },
            unlimited = features.unlim ?: false,
            allowedServices = features.allowedServices ?: emptyMap()
        )

    /** User flag: the user may not change the password. */
    private const val FLAG_CANNOT_CHANGE_PASSWORD = 0x02
}
