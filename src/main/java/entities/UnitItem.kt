package entities

/**
 * A row of the list of units that a map cluster holds: the unit's id and name and its group.
 */
data class UnitItem(val id: Long, val name: String, val group: String?)
