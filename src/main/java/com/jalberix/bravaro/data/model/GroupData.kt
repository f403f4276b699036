/*
 * A group with its name, unit ids, icon URL and access level.
 */
package com.jalberix.bravaro.data.model

data class GroupData(
    val id: Long,
    val name: String = "",
    val unitIds: List<Long> = emptyList(),
    val iconUrl: String? = null,
    val userAccessLevel: Long? = null
)
