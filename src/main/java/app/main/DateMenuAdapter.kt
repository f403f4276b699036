/*
 * Shows MenuItem cells in a horizontal RecyclerView, all sized to fit either every item or 4.7 of
 * them across the list, with one item selected by id and badges for ids held in a set. setDates
 * fixes the cell width that onBindViewHolder applies, so it must run before binding. selectItem
 * and clicks change the selection and redraw cells, and clicks also report to the
 * OnItemClickListener.
 */
package app.main

import android.content.res.Resources
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemDateMenuBinding
import app.common.EventBindable
import util.dp
import util.setVisible
import app.model.MenuItem
import com.jalberix.bravaro.presentation.root.NavigationMenuLayoutManager

class DateMenuAdapter(private val recyclerView: RecyclerView, val onClickListener: OnItemClickListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var dates = emptyList<MenuItem>()
    private var itemWidth: Int = 0
    private var selectedIndex: Int = 0
    private var lastClickTime: Long = 0L
    /**
     * Badged ids; adding an id already present or removing an absent one still redraws all cells.
     */
    private var selectedIds = mutableSetOf<Int>()
    private var selectedId: Int = -1

    fun addSelectedId(id: Int) {
        selectedIds.add(id)
        notifyDataSetChanged()
    }

    fun removeSelectedId(id: Int) {
        selectedIds.remove(id)
        notifyDataSetChanged()
    }

    fun selectItem(id: Int) {
        selectedId = id
        // A missing id gives -1, which is clamped to 0; with duplicate ids the last match wins.
        selectedIndex = dates.indexOfLast { item -> item.id == id }.coerceAtLeast(0)
        val layoutManager = recyclerView.layoutManager as? NavigationMenuLayoutManager
        // Fallbacks for a layout manager that is not a NavigationMenuLayoutManager; in that case
        // layoutManager is null and every scroll call below is skipped.
        var firstCompletelyVisible = layoutManager?.findFirstVisibleItemPosition() ?: -1
        var lastCompletelyVisible = layoutManager?.findLastVisibleItemPosition() ?: 255
        var firstFullyVisible = layoutManager?.findFirstCompletelyVisibleItemPosition() ?: -1
        var lastFullyVisible = layoutManager?.findLastCompletelyVisibleItemPosition() ?: 255
        // half of the item fraction left over when 4.7 instead of 5 items are shown
        var margin = (itemWidth * (5 - 4.7) / 2).toInt()
        // A selected item cut off at the left edge scrolls so its left neighbour shows, offset by
        // margin, and likewise at the right edge; the second and second-to-last items jump to the
        // list ends; anything else just scrolls into view. Example: itemWidth 229 gives margin
        // (229 * 0.3 / 2).toInt() = 34.
        when {
            selectedIndex > 1 && selectedIndex == firstCompletelyVisible && selectedIndex != firstFullyVisible -> {
                layoutManager?.smoothScrollToPositionWithOffset(recyclerView, selectedIndex - 1, -margin)
            }
            selectedIndex == 1 -> {
                layoutManager?.smoothScrollToPosition(recyclerView, RecyclerView.State(), 0)
            }
            selectedIndex < itemCount-2 && selectedIndex == lastCompletelyVisible
                    && selectedIndex != lastFullyVisible -> {
                layoutManager?.smoothScrollToPositionWithOffset(recyclerView, selectedIndex + 1, margin)
            }
            selectedIndex == itemCount-2 -> {
                layoutManager?.smoothScrollToPosition(recyclerView, RecyclerView.State(), itemCount-1)
            }
            else -> {
                layoutManager?.scrollToPosition(selectedIndex)
            }
        }

        notifyDataSetChanged()
    }

    fun setDates(dates: List<MenuItem>) {
        this.dates = dates
        // The local first holds the total width of all items at 80f.dp each, to test whether they
        // fit, and then becomes the per-item width.
        var itemWidth = 80f.dp * dates.size
        var displaySize = Resources.getSystem().displayMetrics.widthPixels
        // itemCount already reflects the new dates. Example: 1080 px wide, no padding, 6 items of
        // 240 px total 1440 > 1080, so 4.7 show and each is (1080 / 4.7).toInt() = 229 px; 4 items
        // always fit and get 270 px each.
        var visibleItems =
            if (itemCount > 5 && itemWidth > displaySize) 4.7 else dates.size.toDouble()
        itemWidth =
            ((displaySize - recyclerView.paddingStart - recyclerView.paddingEnd) / visibleItems).toInt()
        this.itemWidth = itemWidth
        recyclerView.setFadingEdgeLength(this.itemWidth/2)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = dates.size

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EventBindable<*> -> {
                (holder as EventBindable<MenuItem>).bind(dates[position], position)
                // Selection is matched by id, and width is reapplied on every bind so recycled
                // cells follow the latest setDates.
                holder.itemView.isSelected = selectedId == dates[position].id
                holder.itemView.layoutParams.width = itemWidth
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DateViewHolder(ItemDateMenuBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    inner class DateViewHolder(
        private val itemBinding: ItemDateMenuBinding
    ) : RecyclerView.ViewHolder(itemBinding.root), EventBindable<MenuItem>, View.OnClickListener {

        private lateinit var menuItem: MenuItem

        init {
            itemView.setOnClickListener(this)
        }

        fun getView(): View {
            return itemBinding.root
        }

        override fun bind(obj: MenuItem, position: Int) {
            itemBinding.titleTextView.text = obj.getTitle(getView().context)
            itemBinding.iconImageView.setImageDrawable(obj.getIcon(getView().context))
            setVisible(selectedIds.contains(obj.id), itemBinding.badgeImageView)
            menuItem = obj
        }

        override fun onClick(v: View) {
            val now = SystemClock.elapsedRealtime()
            // ignore repeated clicks within 300 ms
            if (now - lastClickTime < 300) {
                return
            }
            // item 7 is passed to the listener without changing the selection
            if (menuItem.id == 7 && MenuItem.opensSeparately()) {
                onClickListener.onItemClick(selectedIndex, menuItem)
                return
            }
            // A holder with no bound position cannot give an index, so the click is dropped.
            if (bindingAdapterPosition == RecyclerView.NO_POSITION) return
            notifyItemChanged(selectedIndex)
            selectedId = menuItem.id
            selectedIndex = bindingAdapterPosition
            notifyItemChanged(selectedIndex)
            onClickListener.onItemClick(selectedIndex, menuItem)
            // Set only after a full selection, so the item 7 path does not start the 300 ms
            // window.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}
