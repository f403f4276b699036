package com.jalberix.bravaro.data.model

/** The monitoring card as stored: panel state, units shown, open tab. */
data class MonitoringCardSettingsData(val state: String = "HALF_EXPANDED", val unitsShown: Boolean = true, val tab: String = "UNITS")

/** The track card as stored. */
data class TrackCardConfigurationData(val state: String = "HALF_EXPANDED", val parametersExpanded: Boolean = false, val sensorsExpanded: Boolean = false)

/** The unit card as stored: block order, shown sensors and parameters. */
data class UnitCardConfigurationData(val blocks: List<String> = emptyList(), val sensorIds: List<Long> = emptyList(), val parameters: List<String> = emptyList())

/** One section of the unit info card and whether it is open. */
data class InfoSectionItemData(val type: String, val isOpen: Boolean = true)

/** The last choices of the report screen as stored. */
data class ReportExecutionPropertiesData(val templateId: Long? = null, val itemIds: List<Long> = emptyList(), val intervalType: Int = 0)

/** A navigation menu entry as stored: menu id, position, shown, available, favourite. */
data class NavigationMenuItemData(
    val id: Int,
    var position: Int,
    val isVisible: Boolean,
    var isAvailable: Boolean,
    val isFavorite: Boolean = false
)

/** A unit icon of the icon library (assets unit_icons.json). */
data class UnitIconData(val name: String)

fun UnitIconData.toDomain(): String = name

/** The last map camera: centre and zoom. */
data class MapCameraPositionData(val latitude: Double, val longitude: Double, val zoom: Float)
