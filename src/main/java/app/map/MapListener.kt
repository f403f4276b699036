package app.map

/**
 * Told when the map is ready to show the paused playback position, and when it becomes busy or
 * idle.
 */
interface MapListener {

    fun onPlaybackPaused()

    fun onChangeBusyStatus(isBusy: Boolean)
}
