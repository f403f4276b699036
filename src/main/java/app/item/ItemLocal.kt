package app.item

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitState
import types.ItemType

/**
 * The units kept on the device: units with their positions, sensors and parameters, unit groups
 * and unit states.
 */
interface ItemLocal {
    fun updateUnitStates(unitsState: List<UnitState>)
    fun getUnitStates(): Map<Long, UnitState>?
    fun getUnitState(id: Long): UnitState?
    fun getUnitsByGroup(b: Boolean): Map<GroupData, List<UnitData>>
    fun getGroupIds(): List<Long>

    /** The number of stored units. */
    fun getMaxUnitId(): Long
    fun setIconUrl(id: Long, iconUrl: String)
    fun setName(id: Long, name: String)
    fun setImageRotation(id: Long, add: Boolean)
    fun getUnits(): List<UnitData>
    fun getUnitsFiltered(b: Boolean): List<UnitData>
    fun getUnit(id: Long): UnitData
    fun clear()
    fun applyChanges(items: Map<ItemType, List<Any>>)
    fun replaceUnits(addUnits: List<UnitData>, removeIds: List<Long>)

    /** Applies changed fields, positions, sensors, parameters and commands of the units. */
    fun saveUnits(units: List<UnitData>)
    fun loadAllSensors(): List<SensorData>
    fun loadSensors(): List<SensorData>
    fun loadSensorRecords(): List<SensorData>
    fun saveGroups(groups: List<GroupData>, removeIds: List<Long>)
    fun assignUnitsToGroups(groups: List<Long>, units: List<Long>)
    fun deleteUnits(units: List<Long>)
}
