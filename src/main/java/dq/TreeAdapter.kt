package dq

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import hn.GeoFencesGroupModel
import to.GeofenceModel

/**
 * A two-level list of groups and their geofences: a group row, then the rows of its geofences
 * while the group is expanded. nodes holds the rows shown.
 */
abstract class TreeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One row: a group (isGroup; isParent when it has geofences) or a geofence (value) of the group
     * item.
     */
    class Node(val item: GeoFencesGroupModel, val value: GeofenceModel?) {
        val isGroup: Boolean
            get() = value == null
        val isParent: Boolean
            get() = value == null && item.geofences.isNotEmpty()
    }

    var nodes: List<Node> = emptyList()
        private set
    private var groups: List<GeoFencesGroupModel> = emptyList()
    private val expandedIds = mutableSetOf<Long>()

    /**
     * Whether the rows take taps.
     */
    var isEnabled = true
        private set

    open fun setItems(items: List<GeoFencesGroupModel>, enabled: Boolean) {
        groups = items
        isEnabled = enabled
        rebuild()
    }

    fun isExpanded(groupId: Long): Boolean = groupId in expandedIds

    fun setExpanded(groupId: Long, expanded: Boolean) {
        if (expanded) expandedIds.add(groupId) else expandedIds.remove(groupId)
        rebuild()
    }

    fun toggle(groupId: Long) = setExpanded(groupId, !isExpanded(groupId))

    private fun rebuild() {
        nodes = groups.flatMap { group ->
            listOf(Node(group, null)) + if (isExpanded(group.id)) group.geofences.map { Node(group, it) } else emptyList()
        }
        notifyDataSetChanged()
    }

    abstract fun onCreateGroupViewHolder(parentViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    override fun getItemCount(): Int = nodes.size

    override fun getItemViewType(position: Int): Int = if (nodes[position].isGroup) TYPE_GROUP else TYPE_CHILD

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_GROUP) onCreateGroupViewHolder(viewGroup, viewType) else onCreateChildViewHolder(viewGroup, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? NodeHolder)?.bind(nodes[position], position)
    }

    /**
     * A row holder that shows its node.
     */
    interface NodeHolder {
        fun bind(node: Node, position: Int)
    }

    companion object {
        const val TYPE_CHILD = 1
        const val TYPE_GROUP = 2
    }
}
