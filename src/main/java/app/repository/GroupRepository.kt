/*
 * Declares group writes: a group update, visibility flags per Group, and a refresh.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.Group

interface GroupRepository {
    fun updateGroup(unitDataId: Long, id: Long?)
    fun setGroupVisibility(one: Int, id: Map<Group, Boolean>)
    fun refreshGroups()
}
