package model

import map.cluster.ClusterItem

/**
 * A unit as a marker of the monitoring map. Only a selectable item can become the map's selected
 * unit.
 */
class MapUnitItem(
    val id: Long?,
    val name: String,
    val group: String?,
    override val latitude: Double,
    override val longitude: Double,
    private val selectable: Boolean
) : ClusterItem {

    fun isSelectable(): Boolean = selectable
}
