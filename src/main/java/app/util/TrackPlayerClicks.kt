package app.util

/** When the track player last acted on a back press (ms); presses within 600 ms of it are ignored. */
var lastTrackPlayerClickTime: Long = 0L
