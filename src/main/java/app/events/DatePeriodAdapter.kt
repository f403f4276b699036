/*
 * Shows calendar period choices (today, week, month) as a RecyclerView list, using each
 * CalendarDate's period as the view type. Periods 0 to 2 become clickable DateViewHolder rows;
 * other values use PlainViewHolder. The selected position lives in the SelectableAdapter base
 * class. A click moves that selection, redraws the old and new rows so bind can recolour them, and
 * then passes the clicked CalendarDate to the OnDateClickListener.
 */
package app.events

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemCalendarBinding
import app.common.EventBindable
import util.ImageSizing as PlaybackController
import com.poweriotsolutions.powernav.R

class DatePeriodAdapter(recyclerView: RecyclerView, onClickListener: OnDateClickListener) :
    SelectableAdapter(recyclerView, onClickListener) {

    /**
     * Every item must be a CalendarDate; any other item makes this cast throw ClassCastException.
     */
    override fun getItemViewType(position: Int) = (items[position] as CalendarDate).period

    // Period view types 0..2 get a selectable holder, anything else a plain one
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        0, 1, 2 -> {
            val binding = ItemCalendarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            DateViewHolder(binding)
        }
        else -> {
            val binding = ItemCalendarBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            PlainViewHolder(binding)
        }
    }


    inner class DateViewHolder(private val binding: ItemCalendarBinding) : RecyclerView.ViewHolder(binding.root),
        EventBindable<CalendarDate>, View.OnClickListener {

        /**
         * Set by bind, so bind must run before onClick reads it.
         */
        private lateinit var calendarDate: CalendarDate

        init {
            itemView.setOnClickListener(this)
        }

        override fun bind(obj: CalendarDate, position: Int) {
            calendarDate = obj
            binding.apply {
                // Only periods 0 to 2 reach this holder, so the else branch, which reuses the
                // today label, is a fallback.
                button.text = when (obj.period) {
                    0 -> button.context.getString(R.string.today)
                    1 -> button.context.getString(R.string.week)
                    2 -> button.context.getString(R.string.month)
                    else -> button.context.getString(R.string.today)
                }
                // For example, with selectedPosition() at 1, row 1 gets white text and rows 0 and
                // 2 get text_default.
                val color = R.color.white.takeIf { position == selectedPosition() }
                    ?: R.color.text_default
                button.setTextColor(PlaybackController.getColor(itemView.context, color))
            }
        }

        override fun onClick(v: View?) {
            // -1 is RecyclerView.NO_POSITION, which happens while a row is being removed or
            // re-laid out; clicks are also ignored while isLocked() is true.
            if (isLocked() || adapterPosition == -1) return
            // The old row is notified before the selection moves, so it redraws with text_default;
            // the new row is then notified so it redraws white.
            notifyItemChanged(selectedPosition())
            setSelectedPosition(adapterPosition)
            notifyItemChanged(selectedPosition())
            onPositionSelected(adapterPosition)
            listener().onDateClick(calendarDate)
        }
    }
}
