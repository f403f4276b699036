package app.reports

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TimePicker
import app.ui.ControllerEvent
import com.bluelinelabs.conductor.Controller
import com.poweriotsolutions.powernav.R
import java.util.Calendar

/**
 * Picks the date and time of one bound of an interval (isFrom: the start). The picker starts at
 * time (whose time zone it keeps) and keeps the picked time within from..to (ms) where they are
 * given. The picked time goes to listener; Cancel and back leave it unchanged.
 */
class ReportController<T : ReportController.Listener>(args: Bundle) : Controller(args) {

    private val from: Long? = args.getLong(KEY_FROM).takeIf { args.containsKey(KEY_FROM) }
    private val to: Long? = args.getLong(KEY_TO).takeIf { args.containsKey(KEY_TO) }
    private val time: Calendar = args.getSerializable(KEY_TIME) as Calendar
    private val isFrom: Boolean = args.getBoolean(KEY_IS_FROM)
    private var ownListener: Listener? = null

    /**
     * A listener that is a controller is kept as the target controller, so it survives recreation.
     */
    private val listener: Listener?
        get() = ownListener ?: targetController as? Listener

    constructor(from: Long?, to: Long?, time: Calendar, isFrom: Boolean, listener: T) : this(Bundle().apply {
        from?.let { putLong(KEY_FROM, it) }
        to?.let { putLong(KEY_TO, it) }
        putSerializable(KEY_TIME, time)
        putBoolean(KEY_IS_FROM, isFrom)
    }) {
        if (listener is Controller) targetController = listener else ownListener = listener
    }

    /** Gets the picked time (ms) of the bound. */
    interface Listener {
        fun onUpdate(isFrom: Boolean, time: Long)
    }

    /** A picked bound, as screens pass it on to each other. */
    data class SelectionEvent(val isFrom: Boolean, val time: Long) : ControllerEvent

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = inflater.context
        val date = DatePicker(context).apply {
            init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), null)
            from?.let { minDate = it }
            to?.let { maxDate = it }
        }
        val clock = TimePicker(context).apply {
            setIs24HourView(android.text.format.DateFormat.is24HourFormat(context))
            hour = time.get(Calendar.HOUR_OF_DAY)
            minute = time.get(Calendar.MINUTE)
        }
        val buttons = LinearLayout(context).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                setText(R.string.cancel)
                setOnClickListener { router.popController(this@ReportController) }
            })
            addView(Button(context).apply {
                setText(android.R.string.ok)
                setOnClickListener { pick(date, clock) }
            })
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(android.graphics.Color.WHITE)
            addView(date)
            addView(clock)
            addView(buttons)
        }
    }

    private fun pick(date: DatePicker, clock: TimePicker) {
        val picked = (time.clone() as Calendar).apply {
            set(date.year, date.month, date.dayOfMonth, clock.hour, clock.minute, if (isFrom) 0 else 59)
            set(Calendar.MILLISECOND, if (isFrom) 0 else 999)
        }.timeInMillis
        val bounded = picked.coerceIn(from ?: Long.MIN_VALUE, to ?: Long.MAX_VALUE)
        router.popController(this)
        listener?.onUpdate(isFrom, bounded)
    }

    private companion object {
        const val KEY_FROM = "from"
        const val KEY_TO = "to"
        const val KEY_TIME = "time"
        const val KEY_IS_FROM = "isFrom"
    }
}
