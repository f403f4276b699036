package com.jalberix.bravaro.local.session

/**
 * A monitored unit (monitoring table). isChecked tells the set it belongs to: the web (hosting)
 * set when true, the mobile set when false. groupId is set when the unit is watched through its
 * group; a group without units is kept with unitId -1.
 */
data class MonitoringEntity(
    val unitId: Long,
    val isChecked: Boolean,
    val groupId: Long?,
    val isProxy: Boolean = false
)
