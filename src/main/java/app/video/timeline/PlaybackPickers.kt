package app.video.timeline

import android.app.AlertDialog
import android.content.Context
import app.model.PlaybackUnit
import java.util.Calendar
import java.util.TimeZone

/**
 * Picks the time of day of the range start; the day and time zone are those of dateAndTime, and
 * a time after maxTime (ms, the same wall time in the device's zone) is cut to it.
 */
object TimePickerDialog {

    interface Listener {
        fun onTimeSelected(isStart: Boolean, dateInMs: Long)
    }

    fun show(context: Context, dateAndTime: Calendar, maxTime: Long?, listener: Listener) {
        android.app.TimePickerDialog(context, { _, hour, minute ->
            val picked = (dateAndTime.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }
            // maxTime is moved back from the device's zone into dateAndTime's before the two are compared.
            val max = maxTime?.plus(TimeZone.getDefault().rawOffset - dateAndTime.timeZone.rawOffset)
            listener.onTimeSelected(true, minOf(picked.timeInMillis, max ?: Long.MAX_VALUE))
        }, dateAndTime[Calendar.HOUR_OF_DAY], dateAndTime[Calendar.MINUTE], true).show()
    }
}

/**
 * Picks the day of the range start (isStart) or end, keeping the time of day of dateAndTime;
 * minDate and maxDate (ms) bound the days offered. A picked start day becomes the shown day.
 */
object DatePickerDialog {

    interface Listener {
        fun onTimeSelected(isStart: Boolean, dateInMs: Long)

        fun onTimeChanged(selectedTime: Long)
    }

    fun show(context: Context, dateAndTime: Calendar, isStart: Boolean, minDate: Long?, maxDate: Long?, listener: Listener) {
        android.app.DatePickerDialog(context, { _, year, month, day ->
            val picked = (dateAndTime.clone() as Calendar).apply { set(year, month, day) }
            listener.onTimeSelected(isStart, picked.timeInMillis)
            if (isStart) listener.onTimeChanged(picked.timeInMillis)
        }, dateAndTime[Calendar.YEAR], dateAndTime[Calendar.MONTH], dateAndTime[Calendar.DAY_OF_MONTH]).apply {
            minDate?.let { datePicker.minDate = it }
            maxDate?.let { datePicker.maxDate = it }
        }.show()
    }
}

/**
 * Picks one of the unit's enabled cameras.
 */
object CameraChooserDialog {

    interface Listener {
        fun setCamera(id: Int, cameraName: String)
    }

    fun show(context: Context, video: PlaybackUnit.Video, currentCamera: Int, listener: Listener) {
        val cameras = video.cameras.filter { it.isEnabled == true }
        AlertDialog.Builder(context)
            .setSingleChoiceItems(cameras.map { it.getName(context) }.toTypedArray(), cameras.indexOfFirst { it.id == currentCamera }) { dialog, which ->
                listener.setCamera(cameras[which].id, cameras[which].getName(context))
                dialog.dismiss()
            }
            .show()
    }
}
