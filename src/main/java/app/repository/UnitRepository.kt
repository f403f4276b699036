/*
 * Declares unit data access: resources, groups, sensors, units and their states, positions,
 * parameters and tags, plus loading, selection, removal and update calls. getUnit returns a
 * non-null AppUnit, while getLastPosition, getUnitState and getUnitField may return null. Both
 * parameter reads return an outer list whose entries are nullable parameter lists, so each entry
 * needs a null check.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Resource
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.SimpleUnit
import com.jalberix.bravaro.domain.entities.UnitState

interface UnitRepository {
    fun getResources(): List<Resource>
    fun getGroups(): List<Group>
    val sensors: List<Sensor>
    /**
     * An Int property, while getUnitCount returns a Long; the interface does not relate the two.
     */
    val totalUnits: Int
    fun getUnitStates(): Map<Long, UnitState>
    fun getUnitCount(): Long
    fun getUnits(): List<AppUnit>
    val visibleUnits: List<AppUnit>
    fun getUnitField(id: Long, str: String): String?
    fun getUnit(id: Long): AppUnit
    fun getLastPosition(id: Long): Position?
    fun getUnitPositions(id: String, userId: Long,limit: Long, index: Long): List<Position>
    fun getUnitState(id: Long): UnitState?
    fun getUnitsFiltered(showHidden: Boolean): List<AppUnit>
    fun getUnitsByGroup(showHidden: Boolean): Map<Group, List<AppUnit>>
    fun getUnitParameters(
        unitIds: List<Long>?,
        includeSystem: Boolean
    ): List<List<Parameter>?>

    fun getParameters2(
        unitTags: List<Long>?,
        oldPresentation: Boolean
    ): List<List<Parameter>?>

    /**
     * Keyed by Long with Triple<Int, Int, String> lists; setUnitTags writes one unit's list in the
     * same form.
     */
    fun getUnitTags(id: LongArray): Map<Long, List<Triple<Int, Int, String>>>
    fun isLoaded(params: Boolean): Boolean
    fun setUnitTags(id: Long, tagsToSet: List<Triple<Int, Int, String>>)
    fun searchUnits(groupId: Long? = null): List<SimpleUnit>
    fun setLoading(params: Boolean)
    fun loadUnit(unitId: Long)
    fun selectUnit(unitId: Long?)
    fun removeUnit(deletePoint: Long)
    fun updateUnit(
        unitId: Long,
        name: String?,
        state: String?,
        updateCount: Boolean?
    )
}
