/*
 * Keeps allItems, the last list given to setItems, and items, the rows shown, which are allItems
 * narrowed by withTag. setItems reapplies the remembered tag, and publishResults stores a new one,
 * so a filter survives reloads. Selection lives on the items themselves: a checkbox writes
 * isSelected, and selectedItems reads it over allItems, so hidden rows are included.
 */
package com.jalberix.bravaro.presentation.video.pelveto.files

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.ItemClickListener
import app.util.DateTimeFormatter
import models.SingleLoginUiState
import models.withTag
import util.dpToPx
import java.util.TimeZone

/**
 * The files list of a unit: a row per recording with its time, tag and cameras, and a box that
 * selects it for sharing. filter takes a tag; a blank tag shows every recording.
 */
class FilesAdapter(
    recyclerView: RecyclerView,
    private val listener: ItemClickListener<SingleLoginUiState>
) : RecyclerView.Adapter<FilesAdapter.FileViewHolder>(), Filterable {

    private var allItems: List<SingleLoginUiState> = emptyList()
    private var tag: String? = null

    /** The recordings shown. */
    var items: List<SingleLoginUiState> = emptyList()
        private set

    /** The server's time zone, the one the recordings' times are shown in. */
    var timeZone: TimeZone = TimeZone.getDefault()

    val selectedItems: List<SingleLoginUiState>
        get() = allItems.filter { it.isSelected }

    init {
        // Attaches itself to the list on construction.
        recyclerView.adapter = this
    }

    fun setItems(items: List<SingleLoginUiState>) {
        allItems = items
        show(items.withTag(tag))
    }

    private fun show(items: List<SingleLoginUiState>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults = FilterResults().apply {
            // This runs off the main thread under the Filter contract, so it only builds the list.
            // The tag and the items change later, in publishResults on the UI thread.
            values = allItems.withTag(constraint?.toString())
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            tag = constraint?.toString()
            show(results.values as List<SingleLoginUiState>)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileViewHolder {
        val row = LinearLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(16f.dpToPx(), 8f.dpToPx(), 16f.dpToPx(), 8f.dpToPx())
        }
        return FileViewHolder(row, CheckBox(parent.context).also { row.addView(it) }, TextView(parent.context).also { row.addView(it) })
    }

    override fun onBindViewHolder(holder: FileViewHolder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        // Cleared before isChecked is set, since on a recycled holder the previous listener would
        // write this value into the old row's item.
        holder.checkBox.setOnCheckedChangeListener(null)
        holder.checkBox.isChecked = item.isSelected
        holder.checkBox.setOnCheckedChangeListener { _, checked -> item.isSelected = checked }
        // startTime is in seconds and is scaled to ms. A null tag is dropped, so an untagged
        // recording with 3 files reads as the time, then 3.
        holder.title.text = listOfNotNull(
            DateTimeFormatter.formatDateTime(context, item.startTime * 1000, timeZone),
            item.tag,
            item.files.size.toString()
        ).joinToString("  |  ")
        // bindingAdapterPosition is read at click time, so it follows later moves of the row.
        holder.itemView.setOnClickListener { listener.onItemClicked(item, it, holder.bindingAdapterPosition) }
    }

    class FileViewHolder(row: LinearLayout, val checkBox: CheckBox, val title: TextView) : RecyclerView.ViewHolder(row)
}
