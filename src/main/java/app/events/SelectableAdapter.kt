package app.events

import androidx.recyclerview.widget.RecyclerView
import app.common.EventBindable

/**
 * A strip of dates with one selected entry. Subclasses make the holders; clicks go to the
 * listener after the selection has moved. While locked, clicks are ignored.
 */
abstract class SelectableAdapter(
    private val recyclerView: RecyclerView,
    private val onClickListener: OnDateClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Any> = emptyList()
        private set

    private var selectedPosition = 0
    private var locked = false

    fun setDates(dates: List<CalendarDate>) {
        items = dates
        notifyDataSetChanged()
    }

    /**
     * Selects the entry at position without telling the listener.
     */
    fun selectPosition(position: Int) {
        if (position !in items.indices) return
        val previous = selectedPosition
        selectedPosition = position
        notifyItemChanged(previous)
        notifyItemChanged(position)
        onPositionSelected(position)
    }

    /**
     * A click on the entry at position: ignored while locked or without a position, otherwise the
     * selection moves there and the listener gets the date.
     */
    fun select(position: Int, date: CalendarDate) {
        if (locked || position == RecyclerView.NO_POSITION) return
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(position)
        onPositionSelected(position)
        onClickListener.onDateClick(date)
    }

    fun selectedPosition(): Int = selectedPosition

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun isLocked(): Boolean = locked

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    /**
     * Brings the selected entry into view.
     */
    fun onPositionSelected(position: Int) {
        recyclerView.smoothScrollToPosition(position)
    }

    fun listener(): OnDateClickListener = onClickListener

    override fun getItemCount(): Int = items.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? EventBindable<Any>)?.bind(items[position], position)
    }
}
