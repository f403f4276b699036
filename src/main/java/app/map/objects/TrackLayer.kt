package app.map.objects

import app.mapobjects.MapObject
import app.model.PlaybackUnit
import mapobjects.MapMarker

/**
 * The unit on a track map at its current track position; a highlighted layer is drawn selected.
 */
class TrackLayer(unit: PlaybackUnit, marker: MapMarker) : MapObject(unit, marker) {

    private var highlighted = false

    fun setHighlighted(highlighted: Boolean) {
        this.highlighted = highlighted
    }

    fun isHighlighted(): Boolean = highlighted
}
