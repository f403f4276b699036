package app.mapview

import android.content.Context

/**
 * Which map provider draws the app's maps. This build has one, the Google-type provider, with
 * which every map type of app.map.MapLayers is available.
 */
object MapPreferences {

    fun getMapProvider(context: Context): MapProvider.Type = MapProvider.Type.MAP_GOOGLE

    class MapProvider {

        enum class Type {
            MAP_GOOGLE
        }
    }
}
