package app.units

import android.content.Context
import app.model.PlaybackUnit
import com.poweriotsolutions.powernav.R

/** How the points where a unit stands still are named in its track. */
object ParkingStatusResolver {
    @Suppress("UNUSED_PARAMETER")
    fun resolve(unit: PlaybackUnit, context: Context): String = context.getString(R.string.track_parking)
}
