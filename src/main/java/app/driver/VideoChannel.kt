package app.driver

/** A video channel of a unit and whether it records. */
data class VideoChannel(val id: Long, val isRecording: Boolean)
