package app.map

/**
 * Told by a map controller that its host should (re)build the map, e.g. when the map comes back on
 * screen.
 */
interface MapBusyListener {

    fun setBusy(busy: Boolean)
}
