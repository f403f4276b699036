/*
 * Builds lists of MonitoringEntity rows from selected group and unit ids, and every row in a list
 * gets the same isChecked value. A group is expanded into one entity per unit, tagged with the
 * group id. A group with no units is kept as a single placeholder entity with unitId -1, so it
 * still appears in the result. entitiesForGroups and entitiesForMap both hand the per-unit step to
 * entitiesForUnits, and every method returns an empty list for null input.
 */
package app.session2

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.local.session.MonitoringEntity

object MonitoringEntityFactory {

    fun entitiesForGroups(
        groupIds: List<Long>?,
        groups: List<GroupData>,
        isChecked: Boolean,
    ): List<MonitoringEntity> {
        if (groupIds == null) return mutableListOf()
        val result = mutableListOf<MonitoringEntity>()

        for (id in groupIds) {
            // An id with no matching group is skipped silently, and a repeated id is expanded
            // again, which gives duplicate entities.
            val group = groups.find { it.id == id } ?: continue

            if (group.unitIds.isEmpty()) {
                result.add(
                    MonitoringEntity(
                        unitId = -1L,
                        isChecked = isChecked,
                        groupId = id,
                    ),
                )
            } else {
                result.addAll(
                    entitiesForUnits(
                        unitIds = group.unitIds,
                        isChecked = isChecked,
                        groupId = id,
                        isProxy = false,
                    ),
                )
            }
        }
        return result
    }

    fun entitiesForUnits(
        unitIds: List<Long>?,
        isChecked: Boolean,
        groupId: Long? = null,
        isProxy: Boolean = false,
    ): List<MonitoringEntity> {
        if (unitIds == null) return mutableListOf()
        // The output follows unitIds one to one: for example, [7, 9] with groupId 3 gives entities
        // for units 7 and 9, both with group 3.
        return unitIds.map { unitId ->
            MonitoringEntity(
                unitId = unitId,
                isChecked = isChecked,
                groupId = groupId,
                isProxy = isProxy,
            )
        }
    }

    fun entitiesForMap(
        idsMap: Map<Long, List<Long>?>?,
        isChecked: Boolean,
    ): List<MonitoringEntity> {
        if (idsMap == null) return mutableListOf()
        val result = mutableListOf<MonitoringEntity>()

        for ((groupId, unitIds) in idsMap) {
            // Unlike entitiesForGroups, a key whose unit list is null is handled like an empty
            // group and gets the -1 placeholder.
            if (unitIds.isNullOrEmpty()) {
                result.add(
                    MonitoringEntity(
                        unitId = -1L,
                        isChecked = isChecked,
                        groupId = groupId,
                    ),
                )
            } else {
                result.addAll(
                    entitiesForUnits(
                        unitIds = unitIds,
                        isChecked = isChecked,
                        groupId = groupId,
                        isProxy = false,
                    ),
                )
            }
        }
        return result
    }
}
