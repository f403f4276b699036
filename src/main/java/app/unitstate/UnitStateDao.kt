package app.unitstate

import com.jalberix.bravaro.local.item.UnitStateEntity

/** Storage of the units' live states, one row per unit. */
abstract class UnitStateDao {
    abstract fun saveAll(states: List<UnitStateEntity>)
    abstract fun getAll(): List<UnitStateEntity>?
    abstract fun getById(id: Long): UnitStateEntity?
}
