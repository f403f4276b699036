package app.mapview

import android.content.Context
import android.content.res.Resources
import app.map.MapLayers
import com.poweriotsolutions.powernav.R

/**
 * The map types a user can pick, by their MapLayers codes, and their names.
 */
object MapTypes {

    /**
     * The name of a map type; a missing or unknown type is named as the default Google map.
     */
    fun getMapTypeName(mapType: Int?, context: Context): Int = when (mapType) {
        MapLayers.GOOGLE_SATELLITE.code -> R.string.map_type_google_satellite
        MapLayers.GOOGLE_TERRAIN.code -> R.string.map_type_google_terrain
        MapLayers.GOOGLE_HYBRID.code -> R.string.map_type_google_hybrid
        MapLayers.JALBERIX_MAPS.code -> R.string.map_type_jalberix_maps
        MapLayers.OPEN_STREET_MAP.code -> R.string.map_type_open_street_map
        MapLayers.YANDEX.code -> R.string.map_type_yandex
        else -> R.string.map_type_google_default
    }

    fun getMapTypes(resources: Resources): List<Int> = resources.getIntArray(R.array.map_types).toList()
}
