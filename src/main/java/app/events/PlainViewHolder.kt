package app.events

import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemCalendarBinding
import app.common.EventBindable
import app.util.DateTimeFormatter
import com.poweriotsolutions.powernav.R
import util.ImageSizing

/**
 * A day of the strip: its date without the year, white while selected. A click selects it and
 * tells the adapter's listener.
 */
class PlainViewHolder(private val binding: ItemCalendarBinding) : RecyclerView.ViewHolder(binding.root),
    EventBindable<CalendarDate> {

    override fun bind(item: CalendarDate, position: Int) {
        val context = binding.button.context
        binding.button.text =
            DateTimeFormatter.formatDate(context, item.time.time * 1000, item.time.timeZone, withYear = false)
        val adapter = bindingAdapter as? SelectableAdapter
        val color = if (position == adapter?.selectedPosition()) R.color.white else R.color.text_default
        binding.button.setTextColor(ImageSizing.getColor(context, color))
        binding.button.setOnClickListener { adapter?.select(bindingAdapterPosition, item) }
    }
}
