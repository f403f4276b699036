package app.map

import com.jalberix.bravaro.domain.entities.Settings

/**
 * What a map draws over its base map, as the user's map settings (app.mapflags.MapFlag) ask: the
 * unit markers' names, icons and driver names, near units grouped, the geofences and the units'
 * traces.
 */
data class MapSettings(
    val unitNames: Boolean,
    val unitIcons: Boolean,
    val driverNames: Boolean,
    val groupUnits: Boolean,
    val geoFences: Boolean,
    val unitTrace: Boolean
) {
    constructor(settings: Settings = Settings()) : this(
        settings.isUseUnitName, settings.isUseIcon, settings.isUseDriverName,
        settings.isClustering, settings.isShowGeofences, settings.isUseUnitTrace
    )
}
