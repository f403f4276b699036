/*
 * Shows geofence groups as an expandable tree in a RecyclerView and narrows them by a
 * case-insensitive name search. setItems keeps the full list in allItems and either hands it
 * straight to TreeAdapter or, while a search is active, re-runs itemFilter. The filter's
 * publishResults stores the matches, submits them and reports their count through countCallback.
 * The last search text stays in filterText, so later setItems calls remain filtered.
 */
package hn

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import dq.TreeAdapter
import java.util.Locale
import to.GeofenceModel
import app.binding.ItemGeofenceBinding
import app.binding.ItemGeofenceChildBinding

class GeofenceGroupsAdapter: TreeAdapter(), Filterable   {

    var listener: ItemListener? = null
    var expanded = false
    var checkedStates = mutableMapOf<Long, Boolean>()
    private var allItems: List<GeoFencesGroupModel> = emptyList()
    private var filteredItems: List<GeoFencesGroupModel> = emptyList()
    /**
     * Receives the number of matching groups after each filter pass; it defaults to a no-op so
     * publishResults can call it unconditionally.
     */
    var countCallback: (Int) -> Unit = ::ignorePosition


    private fun ignorePosition(position: Int) {}
    /**
     * Last constraint given to performFiltering; while it is non-empty, setItems re-filters
     * instead of showing the raw list.
     */
    private var filterText: CharSequence? = null

    private fun submitItems(items: List<GeoFencesGroupModel>) {
        // Always submits with enabled set to true, so the flag passed to setItems is not carried
        // into filtered updates.
        super.setItems(items, true)
    }

    private val itemFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            filterText = constraint
            val filterResults = FilterResults()
            if (constraint.isNullOrEmpty()) {
                filterResults.values = allItems
                filterResults.count = allItems.size
            } else {
                // Case-insensitive substring match on the group name, with both sides lowercased
                // in Locale.ROOT so casing does not depend on the device locale; for example, the
                // constraint "North" keeps "Northside" and "north yard".
                val filteredList = allItems.filter {
                    it.name.lowercase(Locale.ROOT).contains(constraint.toString().lowercase(Locale.ROOT))
                }
                filterResults.values = filteredList
                filterResults.count = filteredList.size
            }
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            val values = filterResults.values
            // Anything other than a non-empty list whose first element is a group becomes an empty
            // list, so no matches and unexpected values end the same way.
            val nearbyString = if (values is List<*> && values.isNotEmpty() && values[0] is GeoFencesGroupModel) {
                values as List<GeoFencesGroupModel>
            } else {
                emptyList()
            }
            filteredItems = nearbyString
            submitItems(filteredItems)
            countCallback(filteredItems.size)
        }
    }


    /**
     * With no active search the items are shown at once; otherwise the filtered result arrives
     * later through publishResults.
     */
    override fun setItems(items: List<GeoFencesGroupModel>, enabled: Boolean) {
        allItems = items
        if (filterText.isNullOrEmpty()) {
            filteredItems = items
            super.setItems(items,enabled) // raw unfiltered list
        } else {
            itemFilter.filter(filterText)
        }
    }


    override fun onCreateGroupViewHolder(parentViewGroup: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemGeofenceBinding.inflate(
            LayoutInflater.from(parentViewGroup.context),
            parentViewGroup,
            false
        )
        return GroupViewHolder(this, binding)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): ChildViewHolder {
        val binding = ItemGeofenceChildBinding.inflate(
            LayoutInflater.from(childViewGroup.context),
            childViewGroup,
            false
        )
        return ChildViewHolder(this, binding)
    }

    interface ItemListener {
        fun onItemClick(group: GeoFencesGroupModel, position: Int)
        fun onChildClick(geofence: GeofenceModel, position: Int)
        fun onItemEdit(group: GeoFencesGroupModel)
        fun onItemDelete(group: GeoFencesGroupModel)
        fun onItemShowOnMap(group: GeoFencesGroupModel)
        fun onItemCopy(group: GeoFencesGroupModel)
        fun onItemMove(group: GeoFencesGroupModel)
        fun onShowOnMap(geofence: GeofenceModel)

        fun onEdit(geofence: GeofenceModel)
        fun onDelete(geofence: GeofenceModel)
        fun onCopy(geofence: GeofenceModel)
        fun onMove(geofence: GeofenceModel)
        fun onSelect(geofence: GeofenceModel)


    }

    /**
     * Group and parent rows take the id of their item, while every other row must hold a
     * GeofenceModel as its value or the cast throws.
     */
    override fun getItemId(position: Int): Long {
        if (nodes[position].isGroup or nodes[position].isParent) {
            return nodes[position].item.id
        } else {
            val geofenceModel = nodes[position].value as GeofenceModel
            return geofenceModel.id

        }
    }

    var selectedPosition: Int = RecyclerView.NO_POSITION

    /**
     * Redraws both rows, so the previous one loses its highlight and the new one gains it.
     */
    fun selectPosition(position: Int) {
        notifyItemChanged(selectedPosition) // Unhighlight old selection
        selectedPosition = position
        notifyItemChanged(position) // Highlight new selection
    }



    override fun getFilter(): Filter {
        return itemFilter
    }


    /**
     * Group rows are inflated with the same binding as in onCreateGroupViewHolder; every other
     * view type is left to TreeAdapter.
     */
    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // the group view type is inflated as a group row here
        return if (viewType == TreeAdapter.TYPE_GROUP)
        {
            val binding = ItemGeofenceBinding.inflate(
                LayoutInflater.from(viewGroup.context),
                viewGroup,
                false
            )
            GroupViewHolder(this, binding)
        }else {
            super.onCreateViewHolder(viewGroup, viewType)
        }
    }

}
