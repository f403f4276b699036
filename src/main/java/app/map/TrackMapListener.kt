package app.map

/**
 * Told when a track map is ready, and when the user leaves the follow-unit mode.
 */
interface TrackMapListener {

    fun onMapReady()

    fun onRefreshCancelled()
}
