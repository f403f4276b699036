/*
 * Defines a store of monitoring entities for subclasses to implement, with two shared flows built
 * on the abstract operations. setIds replaces the whole contents. updateIds switches to unit or
 * group mode and then adds the entities.
 */
package app.session2

import com.jalberix.bravaro.local.session.MonitoringEntity

abstract class MonitoringIdsUpdater {

    abstract fun getAllIds(): List<Long>

    abstract fun clearIds()

    abstract fun applyIds(ids: List<MonitoringEntity>)

    abstract fun getUnitIds(isChecked: Boolean): List<Long>

    abstract fun getGroupIds(isChecked: Boolean): List<Long>

    open fun setIds(ids: List<MonitoringEntity>) {
        // Clearing first means entities from the previous set do not remain beside the new ones.
        clearIds()
        applyIds(ids)
    }

    open fun updateIds(
        unitIds: List<MonitoringEntity>,
        isChecked: Boolean,
        enabled: Boolean,
        showFromDb: Boolean = false,
    ) {
        // The mode is set before the entities are applied: units (enabled) replace the set's unit
        // entries, groups its group entries.
        if (!enabled) setGroupMode(isChecked, showFromDb) else setAllUnits(isChecked)
        applyIds(unitIds)
    }

    abstract fun getSelectedIds(isChecked: Boolean): List<Long>

    abstract fun setGroupMode(isChecked: Boolean, singleUser: Boolean)

    abstract fun setAllUnits(isChecked: Boolean)

    abstract fun getSelectedUnits(): List<MonitoringEntity>

    abstract fun getSelectedGroups(): List<MonitoringEntity>
}
