package app.map

import android.content.Context
import standin.map.PlainMapView

/**
 * The one place where map screens get their map surface. What it makes must be an Android View as
 * well as a MapView. The app holds no map library, so it makes the plain stand-in map.
 */
object MapViewFactory {

    var create: (Context) -> MapView = ::PlainMapView
}
