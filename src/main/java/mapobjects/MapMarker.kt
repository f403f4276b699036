package mapobjects

import android.graphics.Bitmap

/**
 * A marker that a MapView shows: where it stands, its icon and title, and whether it is selected
 * and visible. The map moves a marker by changing its position.
 */
open class MapMarker(var latitude: Double, var longitude: Double) {

    var icon: Bitmap? = null

    var title: String? = null

    var isSelected: Boolean = false

    var isVisible: Boolean = true
}
