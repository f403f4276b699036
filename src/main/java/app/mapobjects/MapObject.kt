package app.mapobjects

import app.model.PlaybackUnit
import mapobjects.MapMarker

/**
 * A unit put on the map, with the marker that shows it.
 */
open class MapObject(val unit: PlaybackUnit, val marker: MapMarker) {

    private var inRadius = false

    /**
     * Marks the object as the one whose surroundings the map shows.
     */
    fun setInRadius(inRadius: Boolean) {
        this.inRadius = inRadius
    }
}
