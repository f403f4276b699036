/*
 * The holder shows a geofence under its group in a TextView added in code, and it reports taps to
 * the adapter's listener while the adapter is enabled.
 */
package hn

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemGeofenceChildBinding
import dq.TreeAdapter

/**
 * A geofence row under its group: its name; a tap selects it.
 */
class ChildViewHolder(
    private val adapter: GeofenceGroupsAdapter,
    binding: ItemGeofenceChildBinding
) : RecyclerView.ViewHolder(binding.root), TreeAdapter.NodeHolder {

    /**
     * The cast requires the binding root to be a ViewGroup.
     */
    private val nameView = TextView(binding.root.context).also { (binding.root as android.view.ViewGroup).addView(it) }
    private var node: TreeAdapter.Node? = null

    init {
        // Taps before bind, taps on a node without a value and taps while the adapter is disabled
        // are ignored.
        binding.root.setOnClickListener {
            val geofence = node?.value ?: return@setOnClickListener
            if (adapter.isEnabled) adapter.listener?.onChildClick(geofence, bindingAdapterPosition)
        }
    }

    override fun bind(node: TreeAdapter.Node, position: Int) {
        this.node = node
        // A null name shows an empty text.
        nameView.text = node.value?.name
    }
}
