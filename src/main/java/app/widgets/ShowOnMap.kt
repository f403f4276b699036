package app.widgets

import android.app.Activity
import utils.openInNavigator

/**
 * Shows the point in a map app (see openInNavigator).
 */
fun Activity?.showOnMap(latitude: Double, longitude: Double, zoom: Int) = openInNavigator(this, latitude, longitude, zoom)
