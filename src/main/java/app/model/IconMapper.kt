package app.model

import com.poweriotsolutions.powernav.R

/**
 * The bundled icon of a geofence without an icon of its own, by geofence type (1 line, 2 polygon,
 * 3 circle): a line is drawn as the outlined geofence, the other types as the filled one.
 */
object IconMapper {

    fun drawableFor(type: Int): Int = if (type == TYPE_LINE) R.drawable.ic_reg_geofence_outlined else R.drawable.ic_reg_geofence_filled

    private const val TYPE_LINE = 1
}
