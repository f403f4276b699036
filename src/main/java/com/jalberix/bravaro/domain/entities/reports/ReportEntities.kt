package com.jalberix.bravaro.domain.entities.reports

enum class ItemType { UNITS, GROUPS }

data class Template(val id: Long, val resourceId: Long, val name: String, val itemType: ItemType)

/**
 * The report settings of a unit: speeding rules and the longest interval of messages.
 */
data class ReportsSettings(
    val speedingMode: Int = 0,
    val speedLimit: Int = 0,
    val speedingMinDuration: Int = 0,
    val maxMessagesInterval: Int? = null
)
