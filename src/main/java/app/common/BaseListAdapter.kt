package app.common

import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale

/**
 * A list adapter with a search filter. The filter keeps the items whose text (toString) contains
 * the query, ignoring case; an empty query shows every item. After each change of the shown items
 * onPositionChanged receives their number. The holders are EventBindable and bind the shown items.
 */
abstract class BaseListAdapter<VH, T> : RecyclerView.Adapter<VH>(), Filterable
        where VH : RecyclerView.ViewHolder, VH : EventBindable<T> {

    private var allItems: List<T> = emptyList()
    private var shownItems: List<T> = emptyList()
    private var query: CharSequence = ""

    fun setItems(items: List<T>) {
        allItems = items
        show(filtered(query))
    }

    /**
     * The number of items shown after a change; nothing by default.
     */
    open fun onPositionChanged(itemCount: Int) {}

    override fun getItemCount(): Int = shownItems.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(shownItems[position], position)
    }

    private fun filtered(constraint: CharSequence?): List<T> {
        val text = constraint?.toString()?.trim()?.lowercase(Locale.ROOT).orEmpty()
        return if (text.isEmpty()) allItems else allItems.filter { it.toString().lowercase(Locale.ROOT).contains(text) }
    }

    private fun show(items: List<T>) {
        shownItems = items
        notifyDataSetChanged()
        onPositionChanged(items.size)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val items = filtered(constraint)
            return FilterResults().apply {
                values = items
                count = items.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            query = constraint ?: ""
            show(results.values as List<T>)
        }
    }
}
