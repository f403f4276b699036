package app.video.timeline

/**
 * What the playback pickers report back to: the chosen times and camera.
 */
interface PlaybackController : TimePickerDialog.Listener, DatePickerDialog.Listener, CameraChooserDialog.Listener
