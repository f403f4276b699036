/*
 * The holder shows a group row that the adapter binds through TreeAdapter.NodeHolder. Taps go
 * first to the adapter's expanded state and then to its listener. The more button builds a popup
 * menu each time and maps each entry to one listener call.
 */
package hn

import android.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemGeofenceBinding
import com.poweriotsolutions.powernav.R
import dq.TreeAdapter
import util.setVisible

/**
 * A group row: its name and a mark while it is checked; a tap expands or collapses it, the more
 * button offers its actions.
 */
class GroupViewHolder(
    private val adapter: GeofenceGroupsAdapter,
    private val binding: ItemGeofenceBinding
) : RecyclerView.ViewHolder(binding.root), TreeAdapter.NodeHolder {

    /**
     * The group stays null until bind, so earlier taps are ignored.
     */
    private var group: GeoFencesGroupModel? = null

    init {
        // The tap is ignored while the adapter is disabled.
        binding.root.setOnClickListener {
            val group = group ?: return@setOnClickListener
            if (!adapter.isEnabled) return@setOnClickListener
            // Toggling before the callback lets the listener read the new expanded state.
            adapter.toggle(group.id)
            adapter.listener?.onItemClick(group, bindingAdapterPosition)
        }
        // The popup is built fresh on each press.
        binding.moreButton.setOnClickListener { view ->
            val group = group ?: return@setOnClickListener
            PopupMenu(view.context, view).apply {
                menu.add(0, ACTION_EDIT, 0, view.context.getString(R.string.geofence_group_edit))
                menu.add(0, ACTION_DELETE, 1, view.context.getString(R.string.delete))
                menu.add(0, ACTION_SELECT, 2, view.context.getString(R.string.geofence_group_select))
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        ACTION_EDIT -> adapter.listener?.onItemEdit(group)
                        ACTION_DELETE -> adapter.listener?.onItemDelete(group)
                        // Select goes to onItemShowOnMap, which the groups screen uses to check or
                        // uncheck the group.
                        ACTION_SELECT -> adapter.listener?.onItemShowOnMap(group)
                    }
                    // Returning true consumes every menu click, including unknown ids.
                    true
                }
                show()
            }
        }
    }

    override fun bind(node: TreeAdapter.Node, position: Int) {
        group = node.item
        binding.geofenceTextView.text = node.item.name
        // The mark shows when the row is at the adapter's selectedPosition or when the group is
        // checked; a missing entry counts as unchecked.
        setVisible(adapter.selectedPosition == position || adapter.checkedStates[node.item.id] == true, binding.invisibleImageView)
        // The activated state follows the expanded state.
        binding.root.isActivated = adapter.isExpanded(node.item.id)
    }

    companion object {
        /**
         * The item ids are distinct so that the click handler can tell the three entries apart.
         */
        private const val ACTION_EDIT = 1
        private const val ACTION_DELETE = 2
        private const val ACTION_SELECT = 3
    }
}
